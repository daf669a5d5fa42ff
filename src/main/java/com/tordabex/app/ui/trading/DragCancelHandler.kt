package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Serves the group rows and the symbol rows alike. */
internal class DragCancelHandler<T>(
    private val ordered: SnapshotStateList<T>,
    private val groups: List<T>,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = null
        dragOffsetY.floatValue = 0f
        // The swaps are discarded by rebuilding ordered from groups, and nothing is committed.
        // groups must be a different list object from ordered; if they were the same, the clear
        // below would leave both empty.
        ordered.clear()
        ordered.addAll(groups)
    }
}
