/*
 * Builds a lazy-list key for each index by passing the index and its entry to key.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

class IndexedItemKey(private val key: (Int, Any) -> Any, private val items: List<AccountingEntry>) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(index, items.get(index))
}
