/*
 * Draws the incomplete and completed tabs from the same mainTabIncomplete flag, so exactly one tab
 * is marked selected. Each click calls the matching view model selector through a newly created
 * action object.
 */
package com.tordabex.app.ui.todo

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.tordabex.app.R

@Composable
internal fun TodoTabs(
    state: State<TodoUiState>,
    viewModel: TodoViewModel,
) {
    Tab(
        selected = state.value.mainTabIncomplete,
        onClick = SelectIncompleteTabAction(viewModel),
        text = { Text(stringResource(R.string.todo_tab_incomplete)) },
    )
    Tab(
        selected = !state.value.mainTabIncomplete,
        onClick = SelectCompletedTabAction(viewModel),
        text = { Text(stringResource(R.string.todo_tab_completed)) },
    )
}
