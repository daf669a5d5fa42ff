/*
 * Holds the input for creating a trading symbol, where only code and name are required.
 */
package com.tordabex.app.data.model

/**
 * Every other field defaults to null, so callers pass only the values they set.
 */
data class CreateTradingSymbolRequest(
    val code: String,
    val name: String,
    val buyThreshold: Double? = null,
    val sellThreshold: Double? = null,
    val recentPrice: Double? = null,
    val historicalHighPrice: Double? = null,
    val emptyPositionAmount: Double? = null,
    val strategyRemark: String? = null,
    val groupIds: List<String>? = null
)
