/*
 * Gathers a reward rule's fields, with achieveType, rewardMode and validityType passed as
 * free-form strings.
 */
package com.tordabex.app.data.model

/**
 * Only description, windowEndDate and validityDays can be left out.
 */
data class CreateRewardRuleRequest(
    val personId: String,
    val name: String,
    val description: String? = null,
    val linkedItemId: String,
    val achieveType: String,
    val targetCount: Int,
    val windowEndDate: String? = null,
    val rewardMode: String,
    val validityType: String,
    val validityDays: Int? = null
)
