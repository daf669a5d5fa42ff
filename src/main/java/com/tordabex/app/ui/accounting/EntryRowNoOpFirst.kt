/*
 * Singleton callback that does nothing, usable wherever a () -> Unit handler is required.
 */
package com.tordabex.app.ui.accounting

internal object EntryRowNoOpFirst : () -> Unit {
    override fun invoke() = Unit
}
