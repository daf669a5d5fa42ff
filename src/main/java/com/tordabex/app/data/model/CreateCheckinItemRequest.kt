/*
 * Request data for a new check-in item. Only name, personId and scheduleType must be given; the
 * other fields have defaults, such as executionCount of 1 and itemType "normal".
 */
package com.tordabex.app.data.model

data class CreateCheckinItemRequest(
    val name: String,
    val personId: String,
    val scheduleType: String,
    val availableTime: String = "",
    val planStartTime: String = "",
    val scheduleDays: String? = null,
    val scheduleIntervalDays: Int? = null,
    val scheduleStartDate: String? = null,
    val executionCount: Int = 1,
    val itemType: String = "normal",
    val linkedItemId: String? = null,
    val requiredStreak: Int? = null,
    val description: String? = null,
    val allowedMissPeriod: String? = null,
    val allowedMissCount: Int? = null
)
