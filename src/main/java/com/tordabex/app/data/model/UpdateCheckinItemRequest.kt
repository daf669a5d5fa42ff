/*
 * Carries an update to a check-in item; every field is nullable and defaults to null, so any
 * subset can be passed by name.
 */
package com.tordabex.app.data.model

/**
 * Times, dates and schedule days are plain strings here, and this class checks no format.
 */
data class UpdateCheckinItemRequest(
    val name: String? = null,
    val scheduleType: String? = null,
    val availableTime: String? = null,
    val planStartTime: String? = null,
    val scheduleDays: String? = null,
    val scheduleIntervalDays: Int? = null,
    val scheduleStartDate: String? = null,
    val executionCount: Int? = null,
    val itemType: String? = null,
    val linkedItemId: String? = null,
    val requiredStreak: Int? = null,
    val description: String? = null,
    val allowedMissPeriod: String? = null,
    val allowedMissCount: Int? = null
)
