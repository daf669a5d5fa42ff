/*
 * Adapts openEntryForm on AccountingViewModel into a callback taking an AccountingEntry, passed on
 * as the named entry argument.
 */
package com.tordabex.app

import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.ui.accounting.AccountingViewModel

internal class OpenEntryFormAction(private val accountingViewModel: AccountingViewModel) :
    (AccountingEntry) -> Unit {
    override fun invoke(entry: AccountingEntry) {
        accountingViewModel.openEntryForm(entry = entry)
    }
}
