/*
 * Stores each edited note string into shared state, replacing the previous text.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState

internal class NoteChangeAction(private val note: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        note.value = it
    }
}
