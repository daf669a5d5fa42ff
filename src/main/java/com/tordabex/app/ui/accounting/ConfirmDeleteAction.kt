/*
 * Confirm step of a two-step delete: passes the captured entry to the delete callback, then clears
 * the shared pending entry.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingEntry

internal class ConfirmDeleteAction(private val onDeleteEntry: (AccountingEntry) -> Unit, private val entry: AccountingEntry, private val confirmDeleteEntry: MutableState<AccountingEntry?>) : Function0<Unit> {
    override fun invoke() {
        onDeleteEntry(entry)
        // This runs only after onDeleteEntry returns, so if the callback throws, the entry stays
        // pending.
        confirmDeleteEntry.value = null
    }
}
