/*
 * Forwards the chosen completed-items filter to the view model's setCompletedFilter, as a reusable
 * function object.
 */
package com.tordabex.app.ui.todo

import com.tordabex.app.domain.TodoStats

class SetCompletedFilterReference(
    private val viewModel: TodoViewModel,
) : Function1<TodoStats.CompletedFilter, Unit> {
    override fun invoke(filter: TodoStats.CompletedFilter) {
        viewModel.setCompletedFilter(filter)
    }
}
