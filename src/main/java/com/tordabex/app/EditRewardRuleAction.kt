/*
 * Wraps CheckinViewModel.openEditRewardEditor as a function value that receives the RewardRule to
 * edit.
 */
package com.tordabex.app

import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.ui.checkin.CheckinViewModel

class EditRewardRuleAction(private val checkinViewModel: CheckinViewModel) : (RewardRule) -> Unit {
    override fun invoke(rule: RewardRule) {
        checkinViewModel.openEditRewardEditor(rule)
    }
}
