/*
 * Selects one person in the view model, then collapses the expanded state.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.CheckinPerson

private class SelectPersonAction(
    private val viewModel: CheckinViewModel,
    private val person: CheckinPerson,
    private val expandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Selection goes by id only, not by the whole person object.
        viewModel.selectPerson(person.id)
        expandedState.value = false
    }
}
