/*
 * Composable that draws a back-arrow icon inside HapticIconButton and hands it onBack as the
 * button's action.
 */
package com.tordabex.app.ui.trading

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.tordabex.app.ui.components.HapticIconButton

internal class TradingSymbolBackButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HapticIconButton(onBack) {
            // The auto-mirrored arrow flips in right-to-left layouts, and the content description
            // labels the icon for accessibility services.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
        }
    }
}
