/*
 * Shows the empty check-in state as a lazy-list item. Its create action asks the view model to
 * open the editor for a new check-in.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EmptyStateItem(
    private val viewModel: CheckinViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CheckinEmptyState(
            onCreate = { viewModel.openCreateCheckinEditor() },
            modifier = Modifier.padding(bottom = 12.dp)
        )
    }
}
