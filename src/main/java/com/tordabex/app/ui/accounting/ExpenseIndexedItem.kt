/*
 * Builds the per-index content lambda for the expense list. It fetches the item at the index and
 * draws it as a CategoryBreakdownRow whose modifier links the row's entrance to listEntrance using
 * that same index.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tordabex.app.data.model.CategoryBreakdownItem
import com.tordabex.app.ui.components.ListEntranceController
import com.tordabex.app.ui.components.listEntranceItem

internal fun ExpenseIndexedItem(
    items: List<CategoryBreakdownItem>,
    currency: String,
    listEntrance: ListEntranceController
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val item = items.get(index=index)
    CategoryBreakdownRow(
        item = item,
        currency = currency,
        modifier = Modifier
            .listEntranceItem(
                index = index,
                controller = listEntrance
            )
    )
}
