package com.tordabex.app.ui.home

import com.tordabex.app.ui.todo.TodoViewModel

private class TodoCreateAltClick(private val todoViewModel: TodoViewModel) : () -> Unit {
    override fun invoke() {
        todoViewModel.openCreate()
    }
}
