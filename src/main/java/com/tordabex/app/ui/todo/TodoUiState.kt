package com.tordabex.app.ui.todo

import com.tordabex.app.data.model.TodoData
import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.domain.TodoStats

/**
 * Defaults describe a first load in progress on the incomplete tab with the TODAY filter. nowDate
 * is computed once per construction in the Asia/Shanghai zone, so copy() keeps the old date unless
 * a new one is passed.
 */
data class TodoUiState(
    val loading: Boolean = true,
    val data: TodoData? = null,
    val error: String? = null,
    val mainTabIncomplete: Boolean = true,
    val completedFilter: TodoStats.CompletedFilter = TodoStats.CompletedFilter.TODAY,
    // 单位：date（不带时间）
    val customStart: java.time.LocalDate? = null,
    val customEnd: java.time.LocalDate? = null,
    val collapsedBuckets: Set<TodoStats.IncompleteBucket> = emptySet(),
    val editorVisible: Boolean = false,
    val editorItem: TodoItem? = null,
    val editorSaving: Boolean = false,
    val togglingItemId: String? = null,
    val leavingItemId: String? = null,
    val leavingItem: TodoItem? = null,
    val leavingFromIncomplete: Boolean = true,
    val nowDate: java.time.LocalDate = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai"))
)
