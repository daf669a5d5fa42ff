package com.tordabex.app.ui.checkin

/**
 * Passes the save message through unchanged; the isError flag is ignored.
 */
private class PersonSavedMessageForwarder(
    private val onShowMessage: (String) -> Unit
) : (String, Boolean) -> Unit {
    override fun invoke(msg: String, isError: Boolean) {
        onShowMessage(msg)
    }
}
