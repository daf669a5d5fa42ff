package com.tordabex.app.ui.accounting

/** (message, flag)：忽略 flag，只显示消息文字 */
internal class AccountingScreenShowMsgLambda(private val showMsg: (String) -> Unit) : (String, Boolean) -> Unit {
    /**
     * The Boolean flag is ignored; only the message text reaches showMsg.
     */
    override fun invoke(msg: String, flag: Boolean) { showMsg(msg) }
}
