/*
 * Finishes a drag for group rows or symbol rows. Both handlers clear the shared drag state, then
 * send the new id order only if it differs from the order before the drag began.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol

internal class DragEndHandler(
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
    private val ordered: SnapshotStateList<TradingGroup>,
    private val groups: List<TradingGroup>,
    private val onReorder: (List<String>, (String) -> Unit) -> Unit,
    private val onMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = null
        dragOffsetY.floatValue = 0f
        // The state is cleared before committing, so the row drops back into place before
        // onReorder runs.
        commitReorderIfNeeded(ordered, groups, onReorder, onMessage)
    }
}

internal class SymbolDragEndHandler(
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
    private val ordered: SnapshotStateList<TradingSymbol>,
    private val symbols: List<TradingSymbol>,
    private val onReorder: (List<String>, (String) -> Unit) -> Unit,
    private val onMessage: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = null
        dragOffsetY.floatValue = 0f
        commitReorderIfNeeded(ordered, symbols, onReorder, onMessage)
    }
}

/** The symbol list's version of the group sheet's commitReorderIfNeeded: sends the ids only when their order changed. */
internal fun commitReorderIfNeeded(
    ordered: List<TradingSymbol>,
    original: List<TradingSymbol>,
    onReorder: (List<String>, (String) -> Unit) -> Unit,
    onMessage: (String) -> Unit,
) {
    val newIds = ordered.map { it.id }
    // Ids are compared position by position; for example, [a, b, c] against [a, b, c] returns
    // without calling onReorder, while [b, a, c] against it sends the new order.
    if (newIds == original.map { it.id }) return
    // The message that onReorder hands back is passed on to onMessage.
    onReorder(newIds) { msg -> onMessage(msg) }
}
