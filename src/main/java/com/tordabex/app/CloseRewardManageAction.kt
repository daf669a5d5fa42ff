/*
 * Wraps CheckinViewModel.closeRewardManage as a no-argument function value for callers.
 */
package com.tordabex.app

import com.tordabex.app.ui.checkin.CheckinViewModel

class CloseRewardManageAction(private val checkinViewModel: CheckinViewModel) : () -> Unit {
    override fun invoke() {
        checkinViewModel.closeRewardManage()
    }
}
