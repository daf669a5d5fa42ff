/*
 * A click handler that asks the view model to un-use one reward instance by id, then shows any
 * resulting message through showMsg.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.RewardInstance

internal class UnuseRewardInstanceAction(
    private val viewModel: CheckinViewModel,
    private val instance: RewardInstance,
    private val showMsg: (String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        viewModel.unuseRewardInstance(instance.id, UnuseRewardInstanceCallback(showMsg = this.showMsg))
    }
}
