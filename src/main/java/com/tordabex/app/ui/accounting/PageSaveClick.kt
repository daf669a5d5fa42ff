/*
 * Handles the save click by reading the name, note and relationship-id states and passing cleaned
 * values to onSave.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class PageSaveClick(
    private val onSave: (String, String?, String?) -> Unit,
    private val nameState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val relationshipIdState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A blank name makes the click a no-op; otherwise the values are trimmed, and a blank note
        // or id becomes null, so a note of "  " gives null.
        if (nameState.value.isNotBlank()) {
            val name = nameState.value.trim()
            val note = noteState.value.trim().takeIf { it.isNotBlank() }
            val relId = relationshipIdState.value.trim().takeIf { it.isNotBlank() }
            onSave(name, note, relId)
        }
    }
}
