/*
 * Submits the typed name for creation, then clears the typed text.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

private class CreatePersonAction(
    private val onCreate: (String) -> Unit,
    private val newNameState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Blank or whitespace-only text does nothing; " x " is sent trimmed as "x", then the state
        // is emptied.
        if (newNameState.value.isNotBlank()) {
            onCreate(newNameState.value.trim())
            newNameState.value = ""
        }
    }
}
