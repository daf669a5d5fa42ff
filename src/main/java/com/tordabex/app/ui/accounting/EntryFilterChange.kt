/*
 * Text-change callback that writes each new filter string into shared state.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class EntryFilterChange(private val entryFilter: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        entryFilter.value = it
    }
}
