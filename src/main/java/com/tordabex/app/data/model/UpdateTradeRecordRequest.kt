/*
 * Carries trade-record fields, each nullable and defaulting to null, so callers name only the
 * fields they set.
 */
package com.tordabex.app.data.model

data class UpdateTradeRecordRequest(
    val side: String? = null,
    val tradedAt: String? = null,
    val price: Double? = null,
    val quantity: Double? = null,
    val reason: String? = null,
    val result: String? = null,
    val plannedSellPrice: Double? = null
)
