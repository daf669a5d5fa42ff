package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tordabex.app.data.model.TradingGroup

internal class DragCancelHandler(
    private val ordered: SnapshotStateList<TradingGroup>,
    private val groups: List<TradingGroup>,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = null
        dragOffsetY.floatValue = 0f
        // The swaps are discarded by rebuilding ordered from groups, and nothing is committed.
        ordered.clear()
        ordered.addAll(groups)
    }
}
