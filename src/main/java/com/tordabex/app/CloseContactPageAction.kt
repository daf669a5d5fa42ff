package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

/**
 * Adapts closeContactPage to a no-argument callback; holds no state beyond the view model.
 */
private class CloseContactPageAction(private val accountingViewModel: AccountingViewModel) :
    () -> Unit {
    override fun invoke() {
        accountingViewModel.closeContactPage()
    }
}
