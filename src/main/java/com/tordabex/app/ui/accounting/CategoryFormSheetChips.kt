/*
 * Shows two filter chips that choose between "expense" and "income" for one shared category-type
 * state. A chip counts as selected when currentCategoryType reads its value from the state. A
 * click passes that value to setCategoryType.
 */
package com.tordabex.app.ui.accounting


import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tordabex.app.ui.components.FlowFilterChip

internal class CategoryFormSheetChips(private val categoryType: MutableState<String>) {
    @Composable
    operator fun invoke() {
        val expenseSelected = currentCategoryType(categoryType) == "expense"
        // Keyed on the state holder, so the click lambda is rebuilt only when a different holder
        // is passed in.
        val onExpenseClick = remember(categoryType) { { setCategoryType(categoryType, "expense") } }
        FlowFilterChip(expenseSelected, onExpenseClick, { Text("支出") })
        val incomeSelected = currentCategoryType(categoryType) == "income"
        val onIncomeClick = remember(categoryType) { { setCategoryType(categoryType, "income") } }
        FlowFilterChip(incomeSelected, onIncomeClick, { Text("收入") })
    }
}
