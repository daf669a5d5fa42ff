/*
 * Closes the expanded menu and opens the add-person sheet in one call.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

private class OpenAddPersonSheetAction(
    private val controller: CheckinPersonBarController,
    private val expandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Runs before the sheet flag is set, within the same call.
        expandedState.value = false
        controller.showAddPersonSheet = true
    }
}
