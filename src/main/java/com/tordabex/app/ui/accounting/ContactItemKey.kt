/*
 * Turns a per-contact key function into an index-based one by applying it to items[index].
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingContact

internal class ContactItemKey(
    private val key: (AccountingContact) -> Any?,
    private val items: List<AccountingContact>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
