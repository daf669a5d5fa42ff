/*
 * Defaults allow construction with no arguments: a zero timestamp and no items.
 */
package com.tordabex.app.data.model

data class PriceBatchUpdateLog(
    val updatedAtMillis: Long = 0L,
    val items: List<PriceBatchUpdateLogItem> = emptyList()
)
