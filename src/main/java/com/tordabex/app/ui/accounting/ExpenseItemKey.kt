/*
 * Keys an expense row as "expense-" plus its category id, so id 7 gives "expense-7".
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.CategoryBreakdownItem

internal object ExpenseItemKey : Function2<Int, CategoryBreakdownItem, Any> {
    override fun invoke(
        index: Int,

        it: CategoryBreakdownItem
    ): Any {
        return "expense-" + it.categoryId
    }
}
