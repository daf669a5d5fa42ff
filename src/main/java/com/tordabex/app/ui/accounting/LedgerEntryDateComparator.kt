/*
 * Orders ledger entries newest entryDate first by comparing the second argument against the first.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

internal class LedgerEntryDateComparator : Comparator<AccountingEntry> {
    override fun compare(first: AccountingEntry, second: AccountingEntry): Int =
        compareValues(second.entryDate, first.entryDate)
}
