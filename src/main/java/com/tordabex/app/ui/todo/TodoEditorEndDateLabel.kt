/*
 * Shows the editor's end date, or a muted placeholder while it is unset, redrawing when that state
 * changes.
 */
package com.tordabex.app.ui.todo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.theme.AppColors
import java.time.LocalDate

@Composable
internal fun TodoEditorEndDateLabel(endDate: MutableState<LocalDate?>) {
    // A set date prints through LocalDate.toString as year-month-day; null falls back to the
    // placeholder text.
    val endDateLabel = endDate.value?.toString() ?: "结束日期"
    val endDateColor = if (endDate.value == null) AppColors.muted else AppColors.textPrimary
    Text(
        text = endDateLabel,
        modifier = Modifier.padding(14.dp),
        color = endDateColor,
    )
}
