/*
 * A no-argument click callback that asks the given AccountingViewModel to open its entry form.
 */
package com.tordabex.app.ui.home

import com.tordabex.app.ui.accounting.AccountingViewModel

private class AccountingEntryClick(private val accountingViewModel: AccountingViewModel) : () -> Unit {
    override fun invoke() {
        accountingViewModel.openEntryForm()
    }
}
