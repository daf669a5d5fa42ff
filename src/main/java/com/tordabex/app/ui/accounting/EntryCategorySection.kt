/*
 * Shows filter chips for choosing an entry's category and writes the chosen id into the shared
 * categoryId state.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.FlowFilterChip
import com.tordabex.app.ui.theme.AppColors

@Composable
internal fun ColumnScope.EntryCategorySection(categories: List<AccountingCategory>, entryType: MutableState<String>, categoryId: MutableState<String>) {
    Text("可选；不选则记为未分类", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
    FlowChipGroup{
        // This chip counts as selected whenever categoryId is blank, so an empty id stands for
        // uncategorized.
        FlowFilterChip(selected = categoryId.value.isBlank(),onClick = { categoryId.value = "" },label = { Text("未分类") },)
        // Chips are offered only for categories returned by userVisibleCategories whose
        // categoryType equals entryType; changing entryType re-filters them but leaves categoryId
        // as it is.
        AccountingStats.userVisibleCategories(categories).filter { it.categoryType == entryType.value }.forEach { category ->
            FlowFilterChip(selected = categoryId.value == category.id,onClick = { categoryId.value = category.id },label = { Text("${category.icon ?: "📁"} ${category.name}") },)}
    }
}
