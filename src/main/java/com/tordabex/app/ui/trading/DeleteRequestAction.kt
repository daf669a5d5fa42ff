/*
 * Marks one symbol for deletion by writing it into shared pending state, without deleting anything
 * itself.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradingSymbol

internal class DeleteRequestAction(
    private val symbol: TradingSymbol,
    private val pendingDelete: MutableState<TradingSymbol?>
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = symbol
    }
}
