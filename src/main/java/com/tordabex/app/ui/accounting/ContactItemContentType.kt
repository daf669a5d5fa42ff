/*
 * Turns a per-contact content-type function into the index-based form a lazy list calls, by
 * applying it to items[index].
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingContact

internal class ContactItemContentType(
    private val contentType: (AccountingContact) -> Any?,
    private val items: List<AccountingContact>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
