/*
 * No-op text-change callback: every input is dropped and nothing changes.
 */
package com.tordabex.app.ui.accounting

internal object IgnoreTextChange : Function1<String, Unit> {
    override fun invoke(it: String) = Unit
}
