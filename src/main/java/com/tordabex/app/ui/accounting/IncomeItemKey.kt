/*
 * Keys an income row as "income-" plus its category id, so it differs from the expense key for the
 * same category.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.CategoryBreakdownItem

internal object IncomeItemKey : Function2<Int, CategoryBreakdownItem, Any> {
    override fun invoke(
        index: Int,

        it: CategoryBreakdownItem
    ): Any {
        return "income-" + it.categoryId
    }
}
