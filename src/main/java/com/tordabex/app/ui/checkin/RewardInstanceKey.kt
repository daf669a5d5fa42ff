package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.RewardInstance

// Stable list key for reward instance items
object RewardInstanceKey : Function2<Int, RewardInstance, Any> {
    /**
     * The index is ignored, so the key follows the instance id. Id 7 gives "ri-7".
     */
    override fun invoke(index: Int, instance: RewardInstance): Any {
        return "ri-" + instance.id
    }
}
