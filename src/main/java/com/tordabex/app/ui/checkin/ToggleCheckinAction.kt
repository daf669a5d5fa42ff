/*
 * Callback that toggles a card's check-in through the view model and passes only the returned
 * message to showMsg.
 */
package com.tordabex.app.ui.checkin

internal class ToggleCheckinAction(
    private val viewModel: CheckinViewModel,
    private val model: CheckinPlanCardModel,
    private val showMsg: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleCheckin(model.item) { msg, _ -> showMsg(msg) }
    }
}
