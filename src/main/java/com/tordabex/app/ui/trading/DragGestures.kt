/*
 * Wires one group row's drag gesture to four handlers that share ordered, draggingIndex and
 * dragOffsetY. Start picks the row, each move may swap it, end commits the new order, and cancel
 * restores groups.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import com.tordabex.app.data.model.TradingGroup

/**
 * Suspends inside pointerInput while detectDragGestures handles the gestures; ordered is edited
 * live during the drag, while groups keeps the order to compare against or restore.
 */
internal suspend fun PointerInputScope.detectReorderDrag(
    haptic: HapticFeedback,
    ordered: SnapshotStateList<TradingGroup>,
    group: TradingGroup,
    draggingIndex: MutableState<Int?>,
    dragOffsetY: MutableFloatState,
    groups: List<TradingGroup>,
    onReorder: (List<String>, (String) -> Unit) -> Unit,
    onMessage: (String) -> Unit,
    itemHeights: SnapshotStateMap<String, Float>,
) = detectDragGestures(
    onDragStart = DragStartHandler(
        haptic,
        ordered,
        group,
        draggingIndex,
        dragOffsetY,
    ),
    onDrag = DragChangeHandler(
        itemHeights,
        group,
        ordered,
        haptic,
        draggingIndex,
        dragOffsetY,
    ),
    onDragEnd = DragEndHandler(
        draggingIndex,
        dragOffsetY,
        ordered,
        groups,
        onReorder,
        onMessage,
    ),
    onDragCancel = DragCancelHandler(
        ordered,
        groups,
        draggingIndex,
        dragOffsetY,
    ),
)
