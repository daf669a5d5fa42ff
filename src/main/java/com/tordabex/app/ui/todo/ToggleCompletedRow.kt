/*
 * Does the same as ToggleCompletedItem: the item and the showMsg callback are forwarded to the
 * view model's toggleCompleted.
 */
package com.tordabex.app.ui.todo

import com.tordabex.app.data.model.TodoItem

class ToggleCompletedRow(
    private val viewModel: TodoViewModel,
    private val showMsg: (String?) -> Unit,
) : Function1<TodoItem, Unit> {
    override fun invoke(item: TodoItem) {
        viewModel.toggleCompleted(item, showMsg)
    }
}
