/*
 * Composable content for the reward rule management page. It renders rules alongside linkedItems
 * in CheckinRewardManagePage and maps the page's four actions to objects built from
 * checkinViewModel. Only the enabled-change and delete callbacks are given scope and
 * snackbarHostState.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.ui.checkin.CheckinRewardManagePage
import com.tordabex.app.ui.checkin.CheckinViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Content for the reward rule management page. Wires up the back,
 * select, enabled-change and delete callbacks.
 */
internal class RewardRulesContent(
    private val rules: List<RewardRule>,
    private val linkedItems: List<CheckinItem>,
    private val checkinViewModel: CheckinViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both lists are passed as given, with no filtering or matching of rules to items here,
        // and new callback objects are made on each recomposition.
        CheckinRewardManagePage(
            rules = rules,
            linkedItems = linkedItems,
            onBack = CloseRewardManageAction(checkinViewModel),
            onSelect = EditRewardRuleAction(checkinViewModel),
            onEnabledChange = RewardRuleEnabledCallback(checkinViewModel, scope, snackbarHostState),
            onDelete = RewardRuleDeleteCallback(checkinViewModel, scope, snackbarHostState),
        )
    }
}
