/*
 * Per-rule delete callback that passes only rule.id to checkinViewModel.deleteRewardRule, together
 * with a toast hook that shows messages on snackbarHostState within scope.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.ui.checkin.CheckinViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Callback for `CheckinRewardManagePage`'s `onDelete`. Wraps
 * deleteRewardRule with the showSoftToast hook.
 */
internal class RewardRuleDeleteCallback(
    private val checkinViewModel: CheckinViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (RewardRule) -> Unit {
    override fun invoke(rule: RewardRule) {
        // A fresh RewardRuleDeletedToast is built on every call, so nothing is kept from one
        // delete to the next.
        checkinViewModel.deleteRewardRule(rule.id, RewardRuleDeletedToast(scope, snackbarHostState))
    }
}
