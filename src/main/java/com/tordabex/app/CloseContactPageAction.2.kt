package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class CloseContactPageAction(
    private val accountingViewModel: AccountingViewModel
) : () -> Unit {
    /**
     * This only closes the contact page. No save and no toast happen here.
     */
    override fun invoke() {
        accountingViewModel.closeContactPage()
    }
}
