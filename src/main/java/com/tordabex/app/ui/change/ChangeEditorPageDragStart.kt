/*
 * Starts a drag with long-press haptic feedback. It records the row's current position in the list
 * and clears any leftover offset.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal class ChangeEditorPageDragStart(
    private val haptic: HapticFeedback,
    private val itemRows: SnapshotStateList<EditableChangeItem>,
    private val row: EditableChangeItem,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState
) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The index is looked up by localKey rather than captured, since reordering moves rows. If
        // the key is not found the index is null, and move events then return early.
        draggingIndex.value = itemRows.indexOfFirst { x -> x.localKey == row.localKey }.let { i -> if (i < 0) null else i }
        dragOffsetY.floatValue = 0f
    }
}
