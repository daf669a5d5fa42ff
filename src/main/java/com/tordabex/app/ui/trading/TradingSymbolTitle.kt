/*
 * Composable title that shows the selected symbol's code and name joined by a middle dot.
 */
package com.tordabex.app.ui.trading

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.tordabex.app.data.model.TradingSymbol

internal class TradingSymbolTitle(
    private val selected: TradingSymbol
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The text stays on one line and ends in an ellipsis, so a long name is cut off instead of
        // wrapping; for example, code AB and name Cd render as "AB · Cd".
        Text(
            selected.code + " · " + selected.name,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
