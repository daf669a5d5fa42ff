package com.tordabex.app.ui.checkin

/**
 * The isError flag is ignored; the message is shown either way.
 */
internal class ShowMessageCallback(
    private val showMsg: (String) -> Unit
) : Function2<String, Boolean, Unit> {
    override fun invoke(msg: String, isError: Boolean) {
        showMsg.invoke(msg)
    }
}
