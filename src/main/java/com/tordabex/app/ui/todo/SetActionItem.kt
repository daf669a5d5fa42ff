/*
 * Stores each item it receives in a shared Compose MutableState, replacing any earlier value.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TodoItem

class SetActionItem(
    private val actionItem: MutableState<TodoItem?>,
) : Function1<TodoItem, Unit> {
    override fun invoke(it: TodoItem) {
        actionItem.value = it
    }
}
