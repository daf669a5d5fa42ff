/*
 * Installs drag detection for one item row by building each gesture callback from a handler
 * factory. The start, end, cancel and move handlers all receive the same draggingIndex and
 * dragOffsetY states, so they share which row is being dragged and how far it has moved.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 记录项拖拽：把 [detectDragGestures] 的 4 个生命周期回调接到对应的 handler。
 */
internal suspend fun PointerInputScope.detectChangeItemDrag(
    haptic: HapticFeedback,
    itemRows: SnapshotStateList<EditableChangeItem>,
    row: EditableChangeItem,
    draggingIndex: MutableState<Int?>,
    dragOffsetY: MutableFloatState,
    itemHeights: SnapshotStateMap<String, Float>,
    editingIndex: MutableState<Int?>,
) {
    // detectDragGestures suspends while it listens for gestures. Only the move handler also
    // receives itemHeights and editingIndex, while end and cancel get just the two drag states.
    detectDragGestures(
        onDragStart = ChangeEditorPageDragStart(haptic, itemRows, row, draggingIndex, dragOffsetY),
        onDragEnd = ChangeEditorPageDragReset(draggingIndex, dragOffsetY),
        onDragCancel = ChangeEditorPageDragCancel(draggingIndex, dragOffsetY),
        onDrag = ChangeEditorPageDragMove(itemHeights, row, itemRows, haptic, draggingIndex, dragOffsetY, editingIndex),
    )
}
