/*
 * Toggle callback for a reward rule that hands the whole rule and the requested enabled flag to
 * setRewardRuleEnabled, plus a hook that shows its messages as toasts.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.ui.checkin.CheckinViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Callback for `CheckinRewardManagePage`'s `onEnabledChange`. Calls
 * setRewardRuleEnabled with the showSoftToast hook.
 */
internal class RewardRuleEnabledCallback(
    private val checkinViewModel: CheckinViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (RewardRule, Boolean) -> Unit {
    override fun invoke(rule: RewardRule, enabled: Boolean) {
        // Unlike the delete callback, this passes the full rule rather than just its id, and it
        // passes enabled as received without comparing it to the rule.
        checkinViewModel.setRewardRuleEnabled(rule, enabled, RewardRuleEnabledToast(scope, snackbarHostState))
    }
}
