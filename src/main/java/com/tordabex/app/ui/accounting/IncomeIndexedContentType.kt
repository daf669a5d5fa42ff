/*
 * Reads the income item at the index, which throws if out of range, then returns null as its
 * content type.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.CategoryBreakdownItem

internal class IncomeIndexedContentType(private val items: List<CategoryBreakdownItem>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items.get(index=index)
        return null
    }
}
