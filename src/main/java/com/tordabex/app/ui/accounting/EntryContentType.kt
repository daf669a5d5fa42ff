package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

// EntryContentType gives every entry the default (null) content type.
internal class EntryContentType(
    private val items: List<AccountingEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // This read only bounds-checks the index; an out-of-range index throws instead of
        // returning null.
        items[index]
        return null
    }
}
