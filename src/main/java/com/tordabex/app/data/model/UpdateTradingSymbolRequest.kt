/*
 * Bundles symbol fields (code, thresholds, prices, remark and a list of group ids), all nullable
 * and defaulting to null when omitted.
 */
package com.tordabex.app.data.model

data class UpdateTradingSymbolRequest(
    val code: String? = null,
    val name: String? = null,
    val buyThreshold: Double? = null,
    val sellThreshold: Double? = null,
    val recentPrice: Double? = null,
    val historicalHighPrice: Double? = null,
    val emptyPositionAmount: Double? = null,
    val strategyRemark: String? = null,
    val groupIds: List<String>? = null
)
