/*
 * Wraps the view model's entry-form close call as a no-argument function.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class EntryFormCloseAction(private val accountingViewModel: AccountingViewModel) : () -> Unit {
    override fun invoke() { accountingViewModel.closeEntryForm() }
}
