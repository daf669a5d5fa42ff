/*
 * Links a source item to an unlocked reward item; both claim fields default to null.
 */
package com.tordabex.app.data.model

data class CheckinRewardUnlock(
    val id: String,
    val sourceItemId: String,
    val rewardItemId: String,
    val unlockedAt: String,
    val claimedAt: String? = null,
    val claimDate: String? = null
)
