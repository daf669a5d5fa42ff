/*
 * Text-change callback that stores each new value straight into the note state, with no filtering.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class NoteTextChangeHandler(
    private val note: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        note.value = value
    }
}
