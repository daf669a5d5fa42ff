package com.tordabex.app.data.model

/**
 * Only title is required; both dates, dueTime and note default to null.
 */
data class CreateTodoItemRequest(
    val title: String,
    val startDate: String? = null,
    val endDate: String? = null,
    val dueTime: String? = null,
    val note: String? = null
)
