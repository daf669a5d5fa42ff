/*
 * Handles each pointer move during a drag. It adds the vertical movement to a shared offset. Once
 * the offset passes 55% of the dragged row's measured height, it swaps the row with its neighbour
 * in the shared list. It then keeps the editing index pointing at the same item.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange

internal class ChangeEditorPageDragMove(
    private val itemHeights: SnapshotStateMap<String, Float>,
    private val row: EditableChangeItem,
    private val itemRows: SnapshotStateList<EditableChangeItem>,
    private val haptic: HapticFeedback,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
    private val editingIndex: MutableState<Int?>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        change.consume()
        val cur = draggingIndex.value ?: return
        dragOffsetY.floatValue += dragAmount.y
        val h = itemHeights[row.localKey] ?: return
        // Also rejects zero and NaN heights, which would make the threshold meaningless.
        if (!(h > 0f)) return
        val threshold = h * 0.55f
        val dir = when {
            dragOffsetY.floatValue > threshold -> 1
            dragOffsetY.floatValue < -threshold -> -1
            else -> 0
        }
        if (dir == 0) return
        // Clamping stops a drag past either end of the list, and the equality check then ignores
        // it.
        val target = (cur + dir).coerceIn(0, itemRows.lastIndex)
        if (target == cur) return
        val moved = itemRows.removeAt(cur)
        itemRows.add(target, moved)
        draggingIndex.value = target
        // Subtracting the row height keeps the row under the finger after the swap. For example,
        // h=100 and offset 60 move the row down one slot and leave the offset at -40.
        dragOffsetY.floatValue -= dir * h
        // The editing index is shifted to follow the list change. For example, cur=2, target=3 and
        // e=3 gives 2, because the edited item moved up into the slot the dragged row left.
        editingIndex.value = editingIndex.value?.let { e ->
            when { e == cur -> target; cur < e && target >= e -> e - 1; cur > e && target <= e -> e + 1; else -> e }
        }
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
}
