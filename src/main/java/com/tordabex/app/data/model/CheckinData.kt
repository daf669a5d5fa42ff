/*
 * Bundles check-in persons, items, logs, unlocks, reward rules and reward instances, each list
 * empty by default, with per-user and per-person count limits.
 */
package com.tordabex.app.data.model

data class CheckinData(
    val persons: List<CheckinPerson> = emptyList(),
    val items: List<CheckinItem> = emptyList(),
    val logs: List<CheckinLog> = emptyList(),
    val unlocks: List<CheckinRewardUnlock> = emptyList(),
    val rewardRules: List<RewardRule> = emptyList(),
    val rewardInstances: List<RewardInstance> = emptyList(),
    val maxPersonsPerUser: Int = 5,
    val maxItemsPerPerson: Int = 20
)
