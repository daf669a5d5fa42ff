/*
 * Attaches drag detection to one list row and splits each gesture phase across four handler
 * objects that share the dragging index, vertical offset and ordered list.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope

import com.tordabex.app.data.model.TradingSymbol

internal suspend fun PointerInputScope.dragItemGestures(
    haptic: HapticFeedback,
    ordered: SnapshotStateList<TradingSymbol>,
    symbol: TradingSymbol,
    draggingIndex: MutableState<Int?>,
    dragOffsetY: MutableFloatState,
    symbols: List<TradingSymbol>,
    onReorder: (List<String>, (String) -> Unit) -> Unit,
    onMessage: (String) -> Unit,
    itemHeights: SnapshotStateMap<String, Float>
) {
    // Every handler gets the same draggingIndex and dragOffsetY objects, so a change made in one
    // phase is seen by the next. End alone receives onReorder and onMessage, and only drag reads
    // itemHeights.
    detectDragGestures(
        onDragStart = SymbolDragStartHandler(haptic, ordered, symbol, draggingIndex, dragOffsetY),
        onDragEnd = SymbolDragEndHandler(draggingIndex, dragOffsetY, ordered, symbols, onReorder, onMessage),
        onDragCancel = DragCancelHandler(ordered, symbols, draggingIndex, dragOffsetY),
        onDrag = SymbolDragChangeHandler(itemHeights, symbol, ordered, haptic, draggingIndex, dragOffsetY)
    )
}
