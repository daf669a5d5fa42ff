/*
 * Draws the muted income label. Its top padding depends on the breakdown: 8.dp when the expense
 * list has entries and 0.dp when it is empty, so the gap above the label appears only when expense
 * rows come before it.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CategoryBreakdownStats
import com.tordabex.app.ui.theme.AppColors

internal fun IncomeLabelItem(categoryBreakdown: CategoryBreakdownStats): @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "收入",
        style = MaterialTheme.typography.labelMedium,
        color = AppColors.muted,
        modifier = Modifier.Companion.padding(top = if (categoryBreakdown.expenses.isNotEmpty()) 8.dp else 0.dp)
    )
}
