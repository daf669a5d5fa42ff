/*
 * Delete callback bound to one entry; it calls onDeleteEntry directly, with no confirmation step.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

internal class DeleteEntryAction(private val onDeleteEntry: (AccountingEntry) -> Unit, private val entry: AccountingEntry) : Function0<Unit> {
    override fun invoke() = onDeleteEntry(entry)
}
