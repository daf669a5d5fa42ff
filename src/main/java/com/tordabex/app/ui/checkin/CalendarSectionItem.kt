/*
 * Renders the check-in calendar section as a lazy-list item and wires shared expanded and
 * anchor-date state into its callbacks. The toggle flips the expanded flag. The previous and next
 * handlers move the anchor date by a month or a week, depending on that flag. Only the second
 * value of the stats pair reaches the section.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CalendarDayCell
import java.time.LocalDate

internal class CalendarSectionItem(
    private val calendarCells: List<CalendarDayCell>,
    private val calendarTitle: String,
    private val calendarStats: Pair<Int, Double?>,
    private val calendarExpandedState: MutableState<Boolean>,
    private val calendarAnchorState: MutableState<LocalDate>,
    private val viewModel: CheckinViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CheckinCalendarSection(
            cells = calendarCells,
            expanded = calendarExpandedState.value,
            title = calendarTitle,
            expandedToggle = remember { { calendarExpandedState.value = !calendarExpandedState.value } },
            // The expanded calendar pages by month, the collapsed one by week
            onPrev = remember {
                {
                    // The state is read when the click happens, not when the lambda is remembered,
                    // so each press steps from the latest anchor.
                    val anchor = calendarAnchorState.value
                    calendarAnchorState.value = if (calendarExpandedState.value) anchor.minusMonths(1) else anchor.minusWeeks(1)
                }
            },
            onNext = remember {
                {
                    val anchor = calendarAnchorState.value
                    // LocalDate clamps month arithmetic to the last valid day, so an anchor of 31
                    // January becomes 28 or 29 February.
                    calendarAnchorState.value = if (calendarExpandedState.value) anchor.plusMonths(1) else anchor.plusWeeks(1)
                }
            },
            onOpenDetail = { viewModel.openDetail() },
            completionRate = calendarStats.second,
            modifier = Modifier.padding(bottom = 12.dp)
        )
    }
}
