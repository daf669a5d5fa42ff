/*
 * Zero-argument callback that forwards each call to checkinViewModel.closeRewardHistory;
 * RewardHistoryContent passes it as onBack.
 */
package com.tordabex.app

import com.tordabex.app.ui.checkin.CheckinViewModel

internal class CloseRewardHistory(
    private val checkinViewModel: CheckinViewModel,
) : () -> Unit {
    override fun invoke() {
        checkinViewModel.closeRewardHistory()
    }
}
