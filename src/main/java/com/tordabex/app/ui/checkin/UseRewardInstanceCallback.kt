package com.tordabex.app.ui.checkin

internal class UseRewardInstanceCallback(
    private val showMsg: (String) -> Unit
) : Function2<String, Boolean, Unit> {
    /**
     * The isError flag is ignored; the message is shown either way.
     */
    override fun invoke(msg: String, isError: Boolean) {
        showMsg.invoke(msg)
    }
}
