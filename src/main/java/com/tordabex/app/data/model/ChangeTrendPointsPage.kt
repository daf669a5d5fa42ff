/*
 * Holds one page of change trend point items with paging counters and optional from/to bounds.
 */
package com.tordabex.app.data.model

data class ChangeTrendPointsPage(
    val items: List<ChangeTrendPointItemDto> = emptyList(),
    val page: Int = 1,
    val size: Int = 20,
    val total: Int = 0,
    val hasMore: Boolean = false,
    val from: String? = null,
    val to: String? = null
)
