package com.tordabex.app.ui.accounting

/** (message, isError)：忽略 isError，只显示消息文字 */
internal class AccountingScreenShowMsgLambda(private val showMsg: (String) -> Unit) : (String, Boolean) -> Unit {
    /**
     * The isError flag is ignored; only the message text reaches showMsg.
     */
    override fun invoke(msg: String, isError: Boolean) { showMsg(msg) }
}
