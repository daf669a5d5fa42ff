/*
 * Immutable value describing one check-in item, with schedule, link and miss-allowance settings;
 * times and dates stay as strings.
 */
package com.tordabex.app.data.model

/**
 * Six fields are required; the rest default to null, 1, normal or 0.
 */
data class CheckinItem(
    val id: String,
    val personId: String,
    val name: String,
    val scheduleType: String,
    val availableTime: String? = null,
    val planStartTime: String? = null,
    val scheduleDays: String? = null,
    val scheduleIntervalDays: Int? = null,
    val scheduleStartDate: String? = null,
    val executionCount: Int = 1,
    val itemType: String = "normal",
    val linkedItemId: String? = null,
    val requiredStreak: Int? = null,
    val description: String? = null,
    val allowedMissPeriod: String? = null,
    val allowedMissCount: Int = 0,
    val createdAt: String,
    val updatedAt: String
)
