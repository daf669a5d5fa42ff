/*
 * Composable content that shows historyInstances in CheckinRewardHistoryPage. scope and
 * snackbarHostState are held only to pass on to the instance callback, and back is handled by
 * CloseRewardHistory.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.ui.checkin.CheckinRewardHistoryPage
import com.tordabex.app.ui.checkin.CheckinViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Content for the reward history page. The onUseInstance callback calls
 * unuseRewardInstance with the showSoftToast hook.
 */
internal class RewardHistoryContent(
    private val historyInstances: List<RewardInstance>,
    private val checkinViewModel: CheckinViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both callback objects are built anew on each recomposition, and each captures the same
        // checkinViewModel, scope and snackbarHostState given to this content.
        CheckinRewardHistoryPage(
            instances = historyInstances,
            onBack = CloseRewardHistory(checkinViewModel),
            onUseInstance = RewardInstanceUnuseCallback(checkinViewModel, scope, snackbarHostState),
        )
    }
}
