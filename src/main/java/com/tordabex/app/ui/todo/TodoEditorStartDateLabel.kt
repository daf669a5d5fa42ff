/*
 * Shows the editor's start date, or a muted placeholder while it is unset, redrawing when that
 * state changes.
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
internal fun TodoEditorStartDateLabel(startDate: MutableState<LocalDate?>) {
    // A set date prints as year-month-day through LocalDate.toString; null falls back to the
    // placeholder text.
    val startDateLabel = startDate.value?.toString() ?: "开始日期（可选）"
    val startDateColor = if (startDate.value == null) AppColors.muted else AppColors.textPrimary
    Text(
        text = startDateLabel,
        modifier = Modifier.padding(14.dp),
        color = startDateColor,
    )
}
