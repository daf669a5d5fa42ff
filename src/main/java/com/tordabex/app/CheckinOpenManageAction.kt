/*
 * Invoking it calls openManage on the check-in view model it was given.
 */
package com.tordabex.app

import com.tordabex.app.ui.checkin.CheckinViewModel

internal class CheckinOpenManageAction(private val checkinViewModel: CheckinViewModel) : () -> Unit {
    override fun invoke() = checkinViewModel.openManage()
}
