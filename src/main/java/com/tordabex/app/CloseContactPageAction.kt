/*
 * Adapts closeContactPage on the view model into a () -> Unit callback object.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class CloseContactPageAction(
    private val accountingViewModel: AccountingViewModel
) : () -> Unit {
    override fun invoke() {
        accountingViewModel.closeContactPage()
    }
}
