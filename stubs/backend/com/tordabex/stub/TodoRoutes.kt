// Stand-in for the backend's todo calls (AssistantApi: GET todo, POST todo/items, PUT and DELETE todo/items/{id}).
// Each user's items live in memory; the answers use the app's data/model classes.
package com.tordabex.stub

import com.tordabex.app.data.model.CreateTodoItemRequest
import com.tordabex.app.data.model.TodoData
import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.data.model.UpdateTodoItemRequest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** One user's todo items, in the order they were made. */
class TodoStore {
    val items = mutableListOf<TodoItem>()
    var nextId = 1L
}

// A fixed width (milliseconds always written) keeps the timestamps in time order when compared as text.
private val TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

private fun now(): String = TIMESTAMP.format(Instant.now())

fun Routes.todoRoutes(@Suppress("UNUSED_PARAMETER") backend: StubBackend) {
    fun store(call: Call): TodoStore = call.user.store("todo") { TodoStore() }

    get("todo") { call ->
        val s = store(call)
        synchronized(s) { TodoData(s.items.toList()) }
    }

    post("todo/items") { call ->
        val req = call.body(CreateTodoItemRequest::class.java)
        @Suppress("SENSELESS_COMPARISON")
        if (req.title == null || req.title.isBlank()) throw ApiError(400, "标题不能为空")
        val s = store(call)
        synchronized(s) {
            val time = now()
            TodoItem(
                id = (s.nextId++).toString(),
                title = req.title.trim(),
                startDate = req.startDate,
                endDate = req.endDate,
                dueTime = req.dueTime,
                note = req.note?.takeIf { it.isNotEmpty() },
                createdAt = time,
                updatedAt = time,
            ).also { s.items += it }
        }
    }

    put("todo/items/{id}") { call ->
        val req = call.body(UpdateTodoItemRequest::class.java)
        val s = store(call)
        synchronized(s) {
            val index = s.items.indexOfFirst { it.id == call.param("id") }
            if (index < 0) throw ApiError(404, "待办不存在")
            var item = s.items[index]
            if (req.title != null) {
                if (req.title.isBlank()) throw ApiError(400, "标题不能为空")
                item = item.copy(title = req.title.trim())
            }
            if (req.startDate != null) item = item.copy(startDate = req.startDate)
            if (req.endDate != null) item = item.copy(endDate = req.endDate)
            if (req.dueTime != null) item = item.copy(dueTime = req.dueTime)
            if (req.clearDates == true) item = item.copy(startDate = null, endDate = null, dueTime = null)
            if (req.clearDueTime == true) item = item.copy(dueTime = null)
            if (req.note != null) item = item.copy(note = req.note.takeIf { it.isNotEmpty() })
            if (req.completed != null) {
                item = item.copy(completed = req.completed, completedAt = if (req.completed) now() else null)
            }
            item.copy(updatedAt = now()).also { s.items[index] = it }
        }
    }

    delete("todo/items/{id}") { call ->
        val s = store(call)
        synchronized(s) {
            if (!s.items.removeIf { it.id == call.param("id") }) throw ApiError(404, "待办不存在")
        }
        Unit
    }
}
