/*
 * Turns a two-argument key function into a per-index one by first looking up the income item at
 * that index.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.CategoryBreakdownItem

internal class IncomeIndexedKey(
    private val key: Function2<Int, CategoryBreakdownItem, Any>,
    private val items: List<CategoryBreakdownItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items.get(index=index))
    }
}
