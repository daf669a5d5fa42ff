/*
 * Second singleton callback that ignores every invocation and has no effects.
 */
package com.tordabex.app.ui.accounting

internal object EntryRowNoOpSecond : () -> Unit {
    override fun invoke() = Unit
}
