/*
 * Clears the pending action item, then passes the same item to the view model's openEdit.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TodoItem

internal class TodoEditAction(
    private val viewModel: TodoViewModel,
    private val item: TodoItem,
    private val actionItem: MutableState<TodoItem?>
) : () -> Unit {

    override fun invoke() {
        actionItem.value = null
        viewModel.openEdit(item)
    }
}
