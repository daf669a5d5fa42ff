/*
 * Immutable record of one reward instance; timestamps stay raw strings, and optional fields
 * default to null or false, so they may be omitted.
 */
package com.tordabex.app.data.model

data class RewardInstance(
    val id: String,
    val ruleId: String? = null,
    val personId: String,
    val linkedItemId: String? = null,
    val name: String,
    val status: String,
    val grantedAt: String? = null,
    val grantDate: String? = null,
    val expiresOn: String? = null,
    val usedAt: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val expiringSoon: Boolean = false
)
