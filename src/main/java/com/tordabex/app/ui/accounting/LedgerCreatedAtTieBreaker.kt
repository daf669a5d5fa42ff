/*
 * Wraps a comparator; only on ties, newer createdAt sorts first.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

internal class LedgerCreatedAtTieBreaker(
    private val previous: Comparator<AccountingEntry>
) : Comparator<AccountingEntry> {
    override fun compare(first: AccountingEntry, second: AccountingEntry): Int {
        val result = previous.compare(first, second)
        // Swapped arguments give descending order; compareValues ranks null lowest, so null
        // createdAt sorts last.
        return if (result == 0) compareValues(second.createdAt, first.createdAt) else result
    }
}
