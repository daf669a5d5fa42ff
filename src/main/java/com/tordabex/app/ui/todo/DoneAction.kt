/*
 * Wraps a no-argument callback in a class whose invoke just runs it.
 */
package com.tordabex.app.ui.todo

class DoneAction(
    private val done: () -> Unit,
) : Function0<Unit> {
    override fun invoke() = done()
}
