/*
 * Zero-argument callback that forwards each call to checkinViewModel.clearDetailItemFilter and
 * holds no state of its own.
 */
package com.tordabex.app

import com.tordabex.app.ui.checkin.CheckinViewModel

internal class ClearDetailItemFilter(
    private val checkinViewModel: CheckinViewModel,
) : () -> Unit {
    override fun invoke() {
        checkinViewModel.clearDetailItemFilter()
    }
}
