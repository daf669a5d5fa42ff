package com.tordabex.app.data.model

/**
 * 待办事项列表包装类
 */
data class TodoData(
    val items: List<TodoItem> = emptyList()
)
