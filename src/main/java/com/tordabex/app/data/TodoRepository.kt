package com.tordabex.app.data

import android.content.Context

import com.tordabex.app.data.api.AssistantApi
import com.tordabex.app.data.model.CreateTodoItemRequest
import com.tordabex.app.data.model.TodoData
import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.data.model.UpdateTodoItemRequest

import retrofit2.HttpException

class TodoRepository(private val context: Context) {
    private fun api(): AssistantApi = ApiClient.getApi(context.applicationContext)

    suspend fun load(): TodoData =
        apiCall { api().getTodoData() }

    suspend fun create(request: CreateTodoItemRequest): TodoItem =
        apiCall { api().createTodoItem(request) }

    suspend fun update(id: String, request: UpdateTodoItemRequest): TodoItem =
        apiCall { api().updateTodoItem(id, request) }

    suspend fun delete(id: String) {
        apiCall {
            // Delete returns no body, so a non-success status is turned into an HttpException here
            // instead of passing silently.
            val resp = api().deleteTodoItem(id)
            if (!resp.isSuccessful) throw HttpException(resp)
        }
    }
}
