package com.tordabex.app

import com.tordabex.app.ui.todo.TodoViewModel

/**
 * Lets openCreate be passed where a () -> Unit is expected.
 */
internal class TodoOpenCreateAction(private val todoViewModel: TodoViewModel) : () -> Unit {
    override fun invoke() = todoViewModel.openCreate()
}
