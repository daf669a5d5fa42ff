/*
 * Per-instance callback that turns a RewardInstance into its id for
 * checkinViewModel.unuseRewardInstance and supplies a toast hook whose messages go through scope
 * onto snackbarHostState.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.ui.checkin.CheckinViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * @File RewardInstanceUnuseCallback.kt
 * @Description Callback for `CheckinRewardHistoryPage`'s
 *              `onUseInstance`. Wraps unuseRewardInstance with the
 *              showSoftToast hook.
 */
internal class RewardInstanceUnuseCallback(
    private val checkinViewModel: CheckinViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (RewardInstance) -> Unit {
    override fun invoke(instance: RewardInstance) {
        // Only the id leaves this class, so the view model gets no other field of instance; a
        // fresh toast hook is made for each call.
        checkinViewModel.unuseRewardInstance(instance.id, RewardInstanceUnuseToast(scope, snackbarHostState))
    }
}
