/*
 * Clears the controller's confirmDelete value to null, dismissing the pending delete confirmation.
 */
package com.tordabex.app.ui.checkin

private class ConfirmDeleteDismissAction(
    private val controller: CheckinPersonBarController
) : () -> Unit {
    override fun invoke() {
        controller.confirmDelete = null
    }
}
