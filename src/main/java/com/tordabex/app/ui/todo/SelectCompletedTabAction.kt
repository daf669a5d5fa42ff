/*
 * A function object that switches the view model to the completed tab when invoked.
 */
package com.tordabex.app.ui.todo

class SelectCompletedTabAction(
    private val viewModel: TodoViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.selectCompletedTab()
    }
}
