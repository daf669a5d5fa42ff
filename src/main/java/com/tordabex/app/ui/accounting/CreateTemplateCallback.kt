/*
 * Shows the view model's reply message whether or not isError is set.
 */
package com.tordabex.app.ui.accounting

internal class CreateTemplateCallback(
    private val showMsg: (String) -> Unit,
) : (String, Boolean) -> Unit {
    override fun invoke(msg: String, isError: Boolean) {
        showMsg(msg)
    }
}
