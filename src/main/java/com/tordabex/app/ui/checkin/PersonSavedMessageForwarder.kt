package com.tordabex.app.ui.checkin

/**
 * Passes the save message through unchanged; the success flag is ignored.
 */
private class PersonSavedMessageForwarder(
    private val onShowMessage: (String) -> Unit
) : (String, Boolean) -> Unit {
    override fun invoke(msg: String, success: Boolean) {
        onShowMessage(msg)
    }
}
