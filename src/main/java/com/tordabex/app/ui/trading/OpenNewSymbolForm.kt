/*
 * Returns an action that opens the form with no symbol under edit. editingSymbolState is cleared
 * before the form is shown, so the form never appears still holding a previously edited symbol.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingSymbol

internal fun OpenNewSymbolForm(
    editingSymbolState: MutableState<TradingSymbol?>,
    showFormState: MutableState<Boolean>,
): () -> Unit = {
    editingSymbolState.value = null
    showFormState.value = true
}
