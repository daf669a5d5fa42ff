/*
 * Opens the edit form for one symbol by first setting it as the edited symbol, then showing the
 * form.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradingSymbol

internal class OpenEditAction(
    private val symbol: TradingSymbol,
    private val editingSymbol: MutableState<TradingSymbol?>,
    private val showForm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingSymbol.value = symbol
        showForm.value = true
    }
}
