/*
 * Immutable per-item statistics: streaks, totals, monthly counts, recent days, and optional reward
 * and miss-quota data.
 */
package com.tordabex.app.data.model

/**
 * Only the last five fields default to null; monthRate is nullable but has no default, so callers
 * must pass it.
 */
data class CheckinItemStats(
    val itemId: String,
    val streak: Int,
    val bestStreak: Int,
    val totalCheckins: Int,
    val monthScheduled: Int,
    val monthCompleted: Int,
    val monthRate: Double?,
    val recentDays: List<RecentDay>,
    val rewardUnlocked: Boolean? = null,
    val rewardProgress: RewardProgress? = null,
    val rewardMotivation: RewardMotivation? = null,
    val allowedMissQuota: Int? = null,
    val allowedMissUsed: Int? = null,
)
