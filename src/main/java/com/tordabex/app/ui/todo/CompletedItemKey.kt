package com.tordabex.app.ui.todo

import com.tordabex.app.data.model.TodoItem

/**
 * Keys a row by its id, so ids must stay unique across the list.
 */
internal object CompletedItemKey : (TodoItem) -> String {
  public override fun invoke(item: TodoItem): String = item.id
}
