/*
 * Immutable value pairing headline text with a state, a day count and progress counts.
 */
package com.tordabex.app.data.model

data class RewardMotivation(
    val headline: String,
    val subline: String? = null,
    val state: String,
    val daysRemaining: Int,
    val sourceName: String,
    val progressCurrent: Int,
    val progressRequired: Int
)
