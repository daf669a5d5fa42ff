/*
 * Describes one trade, where tradedAt, result and plannedSellPrice default to null and every other
 * field is required.
 */
package com.tordabex.app.data.model

data class CreateTradeRecordRequest(
    val symbolId: String,
    val side: String,
    val tradedAt: String? = null,
    val price: Double,
    val quantity: Double,
    val reason: String,
    val result: String? = null,
    val plannedSellPrice: Double? = null
)
