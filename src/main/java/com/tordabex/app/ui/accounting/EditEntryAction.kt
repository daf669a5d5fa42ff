package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

/**
 * Binds one entry to the edit callback as a no-argument action.
 */
internal class EditEntryAction(private val onEditEntry: (AccountingEntry) -> Unit, private val entry: AccountingEntry) : Function0<Unit> {
    override fun invoke() = onEditEntry(entry)
}
