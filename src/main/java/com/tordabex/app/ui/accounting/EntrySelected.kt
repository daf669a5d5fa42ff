/*
 * Passes the selected entry to openEntryForm as editingEntry, together with the view model.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

internal class EntrySelected(
    private val viewModel: AccountingViewModel,
) : (AccountingEntry) -> Unit {
    override fun invoke(it: AccountingEntry) {
        openEntryForm(viewModel, editingEntry = it)
    }
}
