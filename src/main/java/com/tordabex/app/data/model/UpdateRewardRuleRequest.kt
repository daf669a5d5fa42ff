/*
 * Bundles eight optional reward-rule fields, all null by default, so a caller can pass just the
 * ones it sets by name.
 */
package com.tordabex.app.data.model

data class UpdateRewardRuleRequest(
    val name: String? = null,
    val description: String? = null,
    val achieveType: String? = null,
    val targetCount: Int? = null,
    val windowEndDate: String? = null,
    val rewardMode: String? = null,
    val validityType: String? = null,
    val validityDays: Int? = null
)
