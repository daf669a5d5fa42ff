/*
 * Carries the price, quantity and optional sale time for selling a trade.
 */
package com.tordabex.app.data.model

data class SellTradeActionRequest(
    val sellPrice: Double,
    val sellQuantity: Double,
    val soldAt: String? = null
)
