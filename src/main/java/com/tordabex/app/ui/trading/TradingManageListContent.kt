/*
 * Adds two lazy items to a LazyListScope and splits the caller's state between them. The header
 * reads only the view mode and uiStore. Every other parameter goes unchanged to
 * TradingManageSymbolItems, so both items share one uiStore and see each other's updates. The
 * drag, height, fingerprint, edit, form and delete state is owned by the caller and only passed
 * through here.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.tordabex.app.data.TradingListViewMode
import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradingSymbol

// Content of the manage page's LazyColumn: a header item followed by the symbol list item.
internal fun LazyListScope.TradingManageListContent(
    listViewModeState: MutableState<TradingListViewMode>,
    uiStore: TradingUiStore,
    ordered: SnapshotStateList<TradingSymbol>,
    draggingIndexState: MutableState<Int>,
    itemHeights: SnapshotStateMap<String, Float>,
    dragOffsetYState: MutableFloatState,
    orderFingerprint: MutableIntState,
    haptic: HapticFeedback,
    symbols: List<TradingSymbol>,
    onReorder: (List<String>, (String) -> Unit) -> Unit,
    onMessage: (String) -> Unit,
    autoUpdateEnabled: SnapshotStateMap<String, Boolean>,
    editingSymbolState: MutableState<TradingSymbol?>,
    showFormState: MutableState<Boolean>,
    pendingDeleteState: MutableState<TradingSymbol?>,
) {
    // No key is given, so this item is identified by its position, ahead of the symbol list.
    item {
        TradingManageHeader(
            listViewModeState = listViewModeState,
            uiStore = uiStore,
        )
    }
    // The whole symbol list sits inside one lazy item, so the list is composed as a single unit
    // rather than one lazy item per symbol.
    item {
        TradingManageSymbolItems(
            ordered = ordered,
            draggingIndexState = draggingIndexState,
            itemHeights = itemHeights,
            dragOffsetYState = dragOffsetYState,
            orderFingerprint = orderFingerprint,
            haptic = haptic,
            symbols = symbols,
            onReorder = onReorder,
            onMessage = onMessage,
            autoUpdateEnabled = autoUpdateEnabled,
            uiStore = uiStore,
            editingSymbolState = editingSymbolState,
            showFormState = showFormState,
            pendingDeleteState = pendingDeleteState,
        )
    }
}
