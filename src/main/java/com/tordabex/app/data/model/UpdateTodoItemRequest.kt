package com.tordabex.app.data.model

/**
 * Clearing dates or due time is signalled by separate flags, apart from the date fields.
 */
data class UpdateTodoItemRequest(
    val title: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val dueTime: String? = null,
    val note: String? = null,
    val completed: Boolean? = null,
    val clearDates: Boolean? = null,
    val clearDueTime: Boolean? = null
)
