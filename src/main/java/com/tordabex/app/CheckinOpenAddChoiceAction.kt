/*
 * Invoking it calls openAddChoice on the check-in view model it was given.
 */
package com.tordabex.app

import com.tordabex.app.ui.checkin.CheckinViewModel

internal class CheckinOpenAddChoiceAction(private val checkinViewModel: CheckinViewModel) : () -> Unit {
    override fun invoke() = checkinViewModel.openAddChoice()
}
