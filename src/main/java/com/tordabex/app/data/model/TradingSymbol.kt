/*
 * Immutable symbol record: id, code, name and both timestamp strings are required, while prices,
 * thresholds, position figures and remark default to null and groupIds to an empty list.
 */
package com.tordabex.app.data.model

data class TradingSymbol(
    val id: String,
    val code: String,
    val name: String,
    val sortOrder: Int = 0,
    val buyThreshold: Double? = null,
    val sellThreshold: Double? = null,
    val recentPrice: Double? = null,
    val historicalHighPrice: Double? = null,
    val quantity: Double? = null,
    val holdingPrincipal: Double? = null,
    val emptyPositionAmount: Double? = null,
    val currentMarketValue: Double? = null,
    val strategyRemark: String? = null,
    val groupIds: List<String> = emptyList(),
    val createdAt: String,
    val updatedAt: String
)
