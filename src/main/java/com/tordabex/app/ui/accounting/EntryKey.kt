package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

// EntryKey maps a list index to the caller's key for the entry at that index.
internal class EntryKey(
    private val key: (Int, AccountingEntry) -> Any,
    private val items: List<AccountingEntry>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws IndexOutOfBoundsException before the caller's key runs.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
