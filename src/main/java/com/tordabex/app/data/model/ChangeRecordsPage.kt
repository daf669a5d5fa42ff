package com.tordabex.app.data.model

/**
 * 交接班记录分页
 */
data class ChangeRecordsPage(
    val items: List<ChangeRecord> = emptyList(),
    val page: Int = 1,
    val size: Int = 15,
    val total: Int = 0,
    val hasMore: Boolean = false
)
