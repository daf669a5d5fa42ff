/*
 * A click handler that asks the view model to open reward history.
 */
package com.tordabex.app.ui.checkin

internal class OpenRewardHistoryAction(
    private val viewModel: CheckinViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openRewardHistory()
    }
}
