/*
 * Carries out a confirmed delete by person id, sending the result text to onShowMessage.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.CheckinPerson

private class DeletePersonConfirmAction(
    private val viewModel: CheckinViewModel,
    private val person: CheckinPerson,
    private val controller: CheckinPersonBarController,
    private val onShowMessage: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.deletePerson(person.id, DeletePersonMessageForwarder(onShowMessage))
        // Cleared unconditionally once the delete has been requested.
        controller.confirmDelete = null
    }
}
