/*
 * A lazy-list item that shows a CheckinOverviewCard for fixed overview stats, labelled with
 * today's date taken from the UI state.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CheckinOverviewStats
import com.tordabex.app.domain.CheckinStats

internal class CheckinOverviewItem(
    private val overview: CheckinOverviewStats,
    private val state: State<CheckinUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // state.value is read during composition, so a change of nowDate recomposes the card with
        // a new label.
        CheckinOverviewCard(
            overview,
            CheckinStats.todayLabel(state.value.nowDate),
            Modifier.padding(bottom = 12.dp)
        )
    }

}
