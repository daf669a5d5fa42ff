/*
 * Records one entry of a batch price update: its prices, thresholds, skip flag and optional error,
 * all with defaults, plus derived price changes.
 */
package com.tordabex.app.data.model

data class PriceBatchUpdateLogItem(
    val symbolId: String = "",
    val code: String = "",
    val name: String = "",
    val beforePrice: Double? = null,
    val afterPrice: Double? = null,
    val buyThreshold: Double? = null,
    val sellThreshold: Double? = null,
    val skipped: Boolean = false,
    val error: String? = null
) {
    val changeAmount: Double?
        get() = if (beforePrice == null || afterPrice == null) {
            null
        } else {
            afterPrice - beforePrice
        }

    val changePercent: Double?
        get() = if (beforePrice == null || afterPrice == null || beforePrice == 0.0) {
            null
        } else {
            (afterPrice - beforePrice) / beforePrice * 100.0
        }
}
