/*
 * Composable content that draws CheckinDetailScreen. It combines the item list and matrix fixed at
 * construction with three values read from checkinState on each call. Every user action on the
 * screen goes back to checkinViewModel through five one-line callback objects built here.
 */
package com.tordabex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.tordabex.app.data.model.CheckinDetailMatrix
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.ui.checkin.CheckinDetailScreen
import com.tordabex.app.ui.checkin.CheckinUiState
import com.tordabex.app.ui.checkin.CheckinViewModel

/**
 * @File DetailContent.kt
 * @Description Content for the check-in detail screen. Reads detail-range /
 *              selected-item-ids / now-date from checkinState and
 *              wires the five detail callbacks.
 */
internal class DetailContent(
    private val detailItems: List<CheckinItem>,
    private val detailMatrix: CheckinDetailMatrix,
    private val checkinState: State<CheckinUiState>,
    private val checkinViewModel: CheckinViewModel,
) : @Composable () -> Unit {
    /**
     * Reading checkinState.value inside this composable subscribes it to that state, so a change
     * to detailRange, detailSelectedItemIds or nowDate triggers recomposition. detailItems and
     * detailMatrix change only when a new DetailContent is built.
     */
    @Composable
    override fun invoke() {
        CheckinDetailScreen(
            items = detailItems,
            matrix = detailMatrix,
            range = checkinState.value.detailRange,
            selectedItemIds = checkinState.value.detailSelectedItemIds,
            today = checkinState.value.nowDate,
            onBack = CloseDetail(checkinViewModel),
            onRangeChange = DetailRangeChange(checkinViewModel),
            onToggleItem = DetailItemToggle(checkinViewModel),
            onSelectAllItems = SelectAllDetailItems(checkinViewModel),
            onClearItemFilter = ClearDetailItemFilter(checkinViewModel),
        )
    }
}
