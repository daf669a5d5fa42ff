/*
 * Shows each add-person result message, and closes the add-person sheet only when the result is
 * not an error.
 */
package com.tordabex.app.ui.checkin

private class AddPersonSheetMessageHandler(
    private val onShowMessage: (String) -> Unit,
    private val controller: CheckinPersonBarController
) : (String, Boolean) -> Unit {
    override fun invoke(msg: String, isError: Boolean) {
        onShowMessage(msg)
        // On error the sheet flag is left as it is.
        if (!isError) {
            controller.showAddPersonSheet = false
        }
    }
}
