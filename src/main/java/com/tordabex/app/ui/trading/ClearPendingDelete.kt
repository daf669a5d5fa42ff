/*
 * Returns an action that resets the pending-delete state to null, dismissing any symbol awaiting
 * deletion.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingSymbol

internal fun ClearPendingDelete(pendingDeleteState: MutableState<TradingSymbol?>): () -> Unit =
    { pendingDeleteState.value = null }
