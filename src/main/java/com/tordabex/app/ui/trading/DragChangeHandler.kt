package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import com.tordabex.app.data.model.TradingGroup

internal class DragChangeHandler(
    private val itemHeights: SnapshotStateMap<String, Float>,
    private val group: TradingGroup,
    private val ordered: SnapshotStateList<TradingGroup>,
    private val haptic: HapticFeedback,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Consumed so that parents do not also scroll on this movement.
        change.consume()
        val currentIndex = draggingIndex.value ?: return
        dragOffsetY.floatValue = dragOffsetY.floatValue + offset.y
        val height = itemHeights[group.id] ?: return
        // Also rejects NaN, since every comparison with NaN is false.
        if (!(height > 0f)) return
        // Swap with the neighbour once the drag passes 55% of the item height.
        val threshold = height * 0.55f
        val moveDelta = when {
            dragOffsetY.floatValue > threshold -> 1
            dragOffsetY.floatValue < -threshold -> -1
            else -> 0
        }
        if (moveDelta == 0) return
        // At either end of the list the target equals currentIndex, so nothing moves.
        val target = (currentIndex + moveDelta).coerceIn(0, ordered.lastIndex)
        if (target == currentIndex) return
        val moving = ordered.removeAt(currentIndex)
        ordered.add(target, moving)
        draggingIndex.value = target
        // Rebases the offset so the row stays under the finger. With height 100 and offset 60, the
        // threshold is 55, the row moves down one slot, and the offset becomes -40.
        dragOffsetY.floatValue = dragOffsetY.floatValue - moveDelta * height
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
}
