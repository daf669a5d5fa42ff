/*
 * File-private () -> Unit callback that forwards each call to closeContactPage.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

private class CloseContactPageActionAlt(private val accountingViewModel: AccountingViewModel) :
    () -> Unit {
    override fun invoke() {
        accountingViewModel.closeContactPage()
    }
}
