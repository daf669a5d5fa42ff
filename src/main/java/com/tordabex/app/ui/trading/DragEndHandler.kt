package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tordabex.app.data.model.TradingGroup

internal class DragEndHandler(
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
    private val ordered: SnapshotStateList<TradingGroup>,
    private val groups: List<TradingGroup>,
    private val onReorder: (List<String>, (String) -> Unit) -> Unit,
    private val onMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The dragging state and offset are reset before the commit, so the row settles into its
        // new slot.
        draggingIndex.value = null
        dragOffsetY.floatValue = 0f
        // The order built up by the swaps is handed to commitReorderIfNeeded together with the
        // original groups.
        commitReorderIfNeeded(ordered, groups, onReorder, onMessage)
    }
}
