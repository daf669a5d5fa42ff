package com.tordabex.app.ui.todo

import com.tordabex.app.data.model.TodoItem

/**
 * Keys a row by its id, so ids must stay unique.
 */
internal object IncompleteItemKey : (TodoItem) -> String {
  public override fun invoke(item: TodoItem): String = item.id
}
