/*
 * Forwards a message and error flag to onShowMessage, dropping the flag.
 */
package com.tordabex.app.ui.checkin

private class PersonMessageForwarder(
    private val onShowMessage: (String) -> Unit
) : (String, Boolean) -> Unit {
    override fun invoke(msg: String, isError: Boolean) {
        onShowMessage(msg)
    }
}
