/*
 * Holds one immutable snapshot of the check-in screen: the loaded data, the active person, the
 * item being checked in, the current date and time, an error, and visibility and saving flags for
 * the editors and the manage, history and detail views.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.CheckinData
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.domain.CheckinStats
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * The clock defaults read the Asia/Shanghai zone only when a constructor call omits them, because
 * copy keeps the existing nowDate and nowTime. A fresh state starts loading, with no data and
 * every view hidden, and shows WEEK details with no items selected.
 */
data class CheckinUiState(
    val loading: Boolean = true,
    val data: CheckinData? = null,
    val activePersonId: String? = null,
    val checkingItemId: String? = null,
    val nowDate: LocalDate = LocalDate.now(ZoneId.of("Asia/Shanghai")),
    val nowTime: LocalTime = LocalTime.now(ZoneId.of("Asia/Shanghai")),
    val error: String? = null,
    val editorVisible: Boolean = false,
    val editorItem: CheckinItem? = null,
    val editorSaving: Boolean = false,
    val addChoiceVisible: Boolean = false,
    val rewardEditorVisible: Boolean = false,
    val rewardEditorRule: RewardRule? = null,
    val rewardEditorSaving: Boolean = false,
    val manageVisible: Boolean = false,
    val rewardManageVisible: Boolean = false,
    val rewardHistoryVisible: Boolean = false,
    val detailVisible: Boolean = false,
    val detailRange: CheckinStats.DetailRange = CheckinStats.DetailRange.WEEK,
    val detailSelectedItemIds: Set<String> = emptySet()
)
