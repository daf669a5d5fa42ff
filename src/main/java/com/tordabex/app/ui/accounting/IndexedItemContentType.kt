/*
 * Returns a null content type for every entry index, so all rows count as one type.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

class IndexedItemContentType(private val items: List<AccountingEntry>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items.get(index)
        return null
    }
}
