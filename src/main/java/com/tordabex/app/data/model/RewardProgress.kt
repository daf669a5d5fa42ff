/*
 * Immutable value holding current and required counts plus a reward name.
 */
package com.tordabex.app.data.model

data class RewardProgress(
    val current: Int,
    val required: Int,
    val rewardName: String
)
