/*
 * Writes each new note value into the shared state as a text-change callback.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class PageNoteSetter(
    private val noteState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        noteState.value = value
    }
}
