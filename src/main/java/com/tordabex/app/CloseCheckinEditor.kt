/*
 * Wraps closing the check-in editor as a plain function value.
 */
package com.tordabex.app

import com.tordabex.app.ui.checkin.CheckinViewModel

internal class CloseCheckinEditor(private val checkinViewModel: CheckinViewModel) : () -> Unit {
    override fun invoke() {
        checkinViewModel.closeEditor()
    }
}
