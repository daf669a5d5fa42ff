/*
 * Clears the confirmation state first, then asks the view model to delete the item, passing a
 * DeleteResultHandler so its string result reaches showMsg.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TodoItem

internal class DeleteConfirmAction(
    private val viewModel: TodoViewModel,
    private val item: TodoItem,
    private val confirmDelete: MutableState<TodoItem?>,
    private val showMsg: (String) -> Unit
) : () -> Unit {

    override fun invoke() {
        confirmDelete.value = null
        viewModel.deleteItem(item, DeleteResultHandler(showMsg))
    }
}
