/*
 * Holds an optional profit amount and ratio; either may be null.
 */
package com.tordabex.app.data.model

data class OverallStats(
    val profitAmount: Double?,
    val profitRatio: Double?
)
