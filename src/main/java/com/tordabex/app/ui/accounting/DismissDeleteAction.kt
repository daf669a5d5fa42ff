/*
 * Cancel step of the two-step delete: clears the pending entry to null without deleting anything.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingEntry

internal class DismissDeleteAction(private val confirmDeleteEntry: MutableState<AccountingEntry?>) : Function0<Unit> {
    override fun invoke() {
        confirmDeleteEntry.value = null
    }
}
