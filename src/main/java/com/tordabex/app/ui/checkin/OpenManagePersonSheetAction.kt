/*
 * Closes the expanded menu and opens the manage-person sheet in one call.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

private class OpenManagePersonSheetAction(
    private val controller: CheckinPersonBarController,
    private val expandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Runs before the sheet flag is set, within the same call.
        expandedState.value = false
        controller.showManagePersonSheet = true
    }
}
