/*
 * Builds the lazy-list header slot for one day of completed items, showing that day's date as a
 * bold small title.
 */
package com.tordabex.app.ui.todo

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.domain.TodoStats
import com.tordabex.app.ui.theme.AppColors
import java.time.format.DateTimeFormatter

/**
 * Returns a composable item-scope lambda for a lazy list; the date is formatted with a four-digit
 * year and two-digit month and day, with 4dp top and 2dp bottom padding.
 */
internal fun completedDayHeader(group: TodoStats.CompletedDayGroup): @Composable LazyItemScope.() -> Unit = {
  Text(
    text = group.date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
    style = MaterialTheme.typography.titleSmall,
    color = AppColors.textPrimary,
    fontWeight = FontWeight.SemiBold,
    modifier = Modifier.padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 2.dp)
  )
}
