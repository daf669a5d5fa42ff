/*
 * A no-argument callback that asks the accounting view model to close the contact page.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class CloseContactPageCallback(
    private val accountingViewModel: AccountingViewModel
) : () -> Unit {
    override fun invoke() {
        accountingViewModel.closeContactPage()
    }
}
