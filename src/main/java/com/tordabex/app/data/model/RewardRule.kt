/*
 * Holds one reward rule for a person and linked item: goal settings, reward and validity options,
 * and progress counts that default to zero.
 */
package com.tordabex.app.data.model

/**
 * Dates stay raw strings; nothing here checks their format.
 */
data class RewardRule(
    val id: String,
    val personId: String,
    val linkedItemId: String,
    val name: String,
    val description: String? = null,
    val achieveType: String,
    val targetCount: Int,
    val windowEndDate: String? = null,
    val rewardMode: String,
    val validityType: String,
    val validityDays: Int? = null,
    val enabled: Boolean = true,
    val finished: Boolean = false,
    val progressStartDate: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val progressCurrent: Int = 0,
    val progressTarget: Int = 0,
    val progressLabel: String? = null,
    val periodStart: String? = null,
    val periodEnd: String? = null
)
