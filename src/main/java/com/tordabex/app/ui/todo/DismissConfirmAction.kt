/*
 * Clears the pending delete-confirmation item without deleting anything, so the item is left
 * unchanged.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TodoItem

internal class DismissConfirmAction(
    private val confirmDelete: MutableState<TodoItem?>
) : () -> Unit {

    override fun invoke() {
        confirmDelete.value = null
    }
}
