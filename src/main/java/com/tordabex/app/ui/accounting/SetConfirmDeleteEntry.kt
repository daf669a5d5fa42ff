/*
 * Stores the given entry in shared state as awaiting delete confirmation, replacing any entry
 * stored earlier.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingEntry

internal class SetConfirmDeleteEntry(
    private val confirmDeleteEntry: MutableState<AccountingEntry?>,
) : (AccountingEntry) -> Unit {
    override fun invoke(it: AccountingEntry) {
        confirmDeleteEntry.value = it
    }
}
