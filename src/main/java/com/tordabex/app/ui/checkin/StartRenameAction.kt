/*
 * Starts a rename by marking the person as the target in renamingState.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.CheckinPerson

private class StartRenameAction(
    private val person: CheckinPerson,
    private val renamingState: MutableState<CheckinPerson?>,
    private val renameValueState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        renamingState.value = person
        // Seeds the edit text with the current name, so editing starts from it rather than empty.
        renameValueState.value = person.name
    }
}
