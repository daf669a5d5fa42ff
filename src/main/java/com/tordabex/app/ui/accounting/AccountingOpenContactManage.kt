/*
 * Passes a press on to the view model's contact-management navigation.
 */
package com.tordabex.app.ui.accounting

internal class AccountingOpenContactManage(
    private val viewModel: AccountingViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openContactManagePage()
    }
}
