/*
 * Turns a per-item content-type function into a lookup by index.
 */
package com.tordabex.app.ui.todo

import com.tordabex.app.data.model.TodoItem

public class IncompleteContentTypeAt(val contentType: Function1<TodoItem, Any?>, val items: List<TodoItem>) : (Int) -> Any? {
  /**
   * An index outside items throws from items[index].
   */
  public override fun invoke(index: Int): Any? = contentType(items[index])
}
