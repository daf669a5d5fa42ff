/*
 * Renders one row of a reorderable symbol list as a ModuleCard whose content is ModuleCardContent,
 * passing every constructor value through unchanged. These values are drag state (ordered list,
 * dragging index, offset, measured row heights, order fingerprint), reorder and message callbacks,
 * and the state behind auto-update, editing and deletion. Because they are shared objects rather
 * than copies, a change made from one row is visible to its siblings. The class is built once with
 * this state and then called as a composable for each item.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.ui.components.ModuleCard

@Suppress("UNUSED_PARAMETER")
internal class ReorderableItemContent(
    private val ordered: SnapshotStateList<TradingSymbol>,
    private val draggingIndex: MutableState<Int?>,
    private val itemHeights: SnapshotStateMap<String, Float>,
    private val dragOffsetY: MutableFloatState,
    private val orderFingerprint: MutableIntState,
    private val haptic: HapticFeedback,
    private val symbols: List<TradingSymbol>,
    private val onReorder: (List<String>, (String) -> Unit) -> Unit,
    private val onMessage: (String) -> Unit,
    private val autoUpdateEnabled: SnapshotStateMap<String, Boolean>,
    private val uiStore: TradingUiStore,
    private val editingSymbol: MutableState<TradingSymbol?>,
    private val showForm: MutableState<Boolean>,
    private val pendingDelete: MutableState<TradingSymbol?>
) {
    /**
     * This runs during composition. Each recomposition hands the same state objects down again, so
     * writes from the card's content reach state shared across rows and the parent screen.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ModuleCard(
            content = {
                ModuleCardContent(
                    ordered = ordered,
                    draggingIndex = draggingIndex,
                    itemHeights = itemHeights,
                    dragOffsetY = dragOffsetY,
                    orderFingerprint = orderFingerprint,
                    haptic = haptic,
                    symbols = symbols,
                    onReorder = onReorder,
                    onMessage = onMessage,
                    autoUpdateEnabled = autoUpdateEnabled,
                    uiStore = uiStore,
                    editingSymbol = editingSymbol,
                    showForm = showForm,
                    pendingDelete = pendingDelete
                )
            }
        )
    }
}
