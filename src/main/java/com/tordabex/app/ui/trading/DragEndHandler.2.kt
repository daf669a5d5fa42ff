package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.tordabex.app.data.model.TradingSymbol

/**
 * Runs when a drag ends normally; unlike cancel, the reordered list is kept and handed on for
 * committing.
 */
internal class DragEndHandler(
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
        // Drag state is cleared before the commit, so the row stops looking dragged whatever the
        // commit does.
        commitReorderIfNeeded(ordered, symbols, onReorder, onMessage)
    }
}
