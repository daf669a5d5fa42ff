package com.tordabex.app.data.model

/**
 * 待办事项
 */
data class TodoItem(
	val id: String,
	val title: String,
	val startDate: String? = null,
	val endDate: String? = null,
	val dueTime: String? = null,
	val note: String? = null,
	val completed: Boolean = false,
	val completedAt: String? = null,
	val createdAt: String,
	val updatedAt: String
)
