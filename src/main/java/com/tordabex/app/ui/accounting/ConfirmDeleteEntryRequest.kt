/*
 * First step of a two-step delete: stores the requested entry in shared state, where the confirm
 * or dismiss actions later reset it to null.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingEntry

internal class ConfirmDeleteEntryRequest(private val confirmDeleteEntry: MutableState<AccountingEntry?>) : Function1<AccountingEntry, Unit> {
    override fun invoke(it: AccountingEntry) {
        confirmDeleteEntry.value = it
    }
}
