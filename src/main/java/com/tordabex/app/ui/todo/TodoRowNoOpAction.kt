package com.tordabex.app.ui.todo

/**
 * One shared instance serves every row that needs a do-nothing handler.
 */
private object TodoRowNoOpAction : () -> Unit {
    override fun invoke() = run { }
}
