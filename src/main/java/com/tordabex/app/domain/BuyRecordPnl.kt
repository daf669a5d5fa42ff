/*
 * Holds a profit amount and an optional profit ratio that may be null.
 */
package com.tordabex.app.domain

data class BuyRecordPnl(
    val profitAmount: Double,
    val profitRatio: Double?,
)
