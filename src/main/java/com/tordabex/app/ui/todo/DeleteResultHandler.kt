/*
 * Forwards a delete result string to showMsg, substituting a fixed message when the result is
 * null.
 */
package com.tordabex.app.ui.todo

internal class DeleteResultHandler(
    private val showMsg: (String) -> Unit
) : (String?) -> Unit {

    override fun invoke(s: String?) {
        if (s != null) {
            showMsg(s)
        } else {
            showMsg("已删除")
        }
    }
}
