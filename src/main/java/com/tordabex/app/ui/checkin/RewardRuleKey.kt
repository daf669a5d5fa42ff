package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.RewardRule

// Stable list key for reward rule items
object RewardRuleKey : Function2<Int, RewardRule, Any> {
    /**
     * The index is ignored, so the key follows the rule id. Id 7 gives "rr-7".
     */
    override fun invoke(index: Int, rule: RewardRule): Any {
        return "rr-" + rule.id
    }
}
