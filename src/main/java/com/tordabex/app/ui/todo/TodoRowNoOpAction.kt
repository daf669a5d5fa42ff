/*
 * Single stateless callback instance that does nothing when invoked.
 */
package com.tordabex.app.ui.todo

internal object TodoRowNoOpAction : () -> Unit {
    override fun invoke() = run { }
}
