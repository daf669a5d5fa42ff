/*
 * Moves the dragged row through the reorderable list while the pointer travels. Each move adds its
 * vertical delta to the shared dragOffsetY. Once the offset crosses the threshold, the row swaps
 * with one neighbour and draggingIndex follows it. The offset then drops by one row height, so the
 * row stays under the finger. Row heights come from itemHeights, which is filled at layout time.
 */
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
import com.tordabex.app.data.model.TradingSymbol

internal class DragChangeHandler(
    private val itemHeights: SnapshotStateMap<String, Float>,
    private val group: TradingGroup,
    private val ordered: SnapshotStateList<TradingGroup>,
    private val haptic: HapticFeedback,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        // A null index means the start handler could not find the row, so this drag moves nothing.
        val currentIndex = draggingIndex.value ?: return
        dragOffsetY.floatValue = dragOffsetY.floatValue + offset.y
        // Without a measured positive height no threshold can be computed, and the negated
        // comparison also rejects NaN.
        val height = itemHeights[group.id] ?: return
        if (!(height > 0f)) return
        // Swap with the neighbour once the drag passes 55% of the item height.
        val threshold = height * 0.55f
        val moveDelta = when {
            dragOffsetY.floatValue > threshold -> 1
            dragOffsetY.floatValue < -threshold -> -1
            else -> 0
        }
        if (moveDelta == 0) return
        // At either end of the list the target clamps back to currentIndex, and the next line
        // stops the swap, so the offset keeps growing.
        val target = (currentIndex + moveDelta).coerceIn(0, ordered.lastIndex)
        if (target == currentIndex) return
        val moving = ordered.removeAt(currentIndex)
        ordered.add(target, moving)
        draggingIndex.value = target
        // Example: with a height of 100, an offset of 60 crosses 55, so the row moves down one
        // place and the offset becomes -40.
        dragOffsetY.floatValue = dragOffsetY.floatValue - moveDelta * height
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
}

/** The symbol rows' version of [DragChangeHandler]. */
internal class SymbolDragChangeHandler(
    private val itemHeights: SnapshotStateMap<String, Float>,
    private val symbol: TradingSymbol,
    private val ordered: SnapshotStateList<TradingSymbol>,
    private val haptic: HapticFeedback,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        change.consume()
        val currentIndex = draggingIndex.value ?: return
        dragOffsetY.floatValue += dragAmount.y
        // Same steps as DragChangeHandler, keyed by the symbol id; takeIf rejects zero, negative
        // and NaN heights.
        val itemHeight = itemHeights[symbol.id]?.takeIf { it > 0f } ?: return
        // Swap with the neighbour once the drag passes 55% of the item height
        val thresholdPx = itemHeight * 0.55f
        val shift = when {
            dragOffsetY.floatValue > thresholdPx -> 1
            dragOffsetY.floatValue < -thresholdPx -> -1
            else -> 0
        }
        if (shift == 0) return
        val targetIndex = (currentIndex + shift).coerceIn(0, ordered.lastIndex)
        if (targetIndex == currentIndex) return
        val item = ordered.removeAt(currentIndex)
        ordered.add(targetIndex, item)
        draggingIndex.value = targetIndex
        dragOffsetY.floatValue -= shift * itemHeight
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
}
