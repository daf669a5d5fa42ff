/*
 * Clears the pending action item, then stores the given item in confirmDelete, marking it as the
 * one awaiting delete confirmation.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TodoItem

internal class ConfirmDeleteAction(
    private val item: TodoItem,
    private val actionItem: MutableState<TodoItem?>,
    private val confirmDelete: MutableState<TodoItem?>
) : () -> Unit {

    override fun invoke() {
        actionItem.value = null
        confirmDelete.value = item
    }
}
