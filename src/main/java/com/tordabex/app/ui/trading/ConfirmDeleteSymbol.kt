/*
 * Builds the confirm action for a pending delete. The pending state is cleared before onDelete
 * runs, so it is reset whatever onDelete later reports through the message callback.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingSymbol

/**
 * onDelete receives the symbol captured here, not a re-read of pendingDeleteState.
 */
internal fun ConfirmDeleteSymbol(
    symbol: TradingSymbol,
    onDelete: (TradingSymbol, (String) -> Unit) -> Unit,
    pendingDeleteState: MutableState<TradingSymbol?>,
    onMessage: (String) -> Unit,
): () -> Unit = {
    pendingDeleteState.value = null
    onDelete(symbol, ForwardMessage(onMessage))
}
