/*
 * Builds the per-index content lambda for the income list, drawing each item as a
 * CategoryBreakdownRow. It matches the expense builder except that incomeAnimBase is also passed
 * to listEntranceItem as startIndex, alongside the row's own index.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tordabex.app.data.model.CategoryBreakdownItem
import com.tordabex.app.ui.components.ListEntranceController
import com.tordabex.app.ui.components.listEntranceItem

internal fun IncomeIndexedItem(
    items: List<CategoryBreakdownItem>,
    currency: String,
    listEntrance: ListEntranceController,
    incomeAnimBase: Int
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val item = items.get(index=index)
    CategoryBreakdownRow(
        item = item,
        currency = currency,
        modifier = Modifier
            .listEntranceItem(
                index = index,
                controller = listEntrance,
                startIndex = incomeAnimBase
            )
    )
}
