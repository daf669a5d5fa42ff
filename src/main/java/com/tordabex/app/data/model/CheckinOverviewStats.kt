/*
 * Holds check-in summary figures for today, the week, the month and overall, plus an encouragement
 * text.
 */
package com.tordabex.app.data.model

/**
 * Both rates are nullable, so readers must handle a missing value.
 */
data class CheckinOverviewStats(
    val todayScheduled: Int,
    val todayCompleted: Int,
    val todayRate: Double?,
    val todayActionable: Int = 0,
    val todayWaiting: Int = 0,
    val nextOpenLabel: String? = null,
    val weeklyCompleted: Int = 0,
    val weeklyPending: Int = 0,
    val monthlyCompleted: Int = 0,
    val monthlyPending: Int = 0,
    val maxStreak: Int,
    val totalCheckins: Int,
    val monthScheduled: Int,
    val monthCompleted: Int,
    val monthRate: Double?,
    val encouragement: String
)
