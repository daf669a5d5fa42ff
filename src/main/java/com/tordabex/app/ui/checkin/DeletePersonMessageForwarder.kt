package com.tordabex.app.ui.checkin

/**
 * Shows the delete result text; the isError flag is not used.
 */
internal class DeletePersonMessageForwarder(
    private val onShowMessage: (String) -> Unit
) : (String, Boolean) -> Unit {
    override fun invoke(msg: String, isError: Boolean) {
        onShowMessage(msg)
    }
}
