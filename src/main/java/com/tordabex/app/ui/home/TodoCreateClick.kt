package com.tordabex.app.ui.home

import com.tordabex.app.ui.todo.TodoViewModel

/**
 * Click handler object; each invoke calls openCreate on the held view model.
 */
private class TodoCreateClick(private val todoViewModel: TodoViewModel) : () -> Unit {
    override fun invoke() {
        todoViewModel.openCreate()
    }
}
