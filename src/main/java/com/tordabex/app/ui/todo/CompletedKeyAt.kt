/*
 * Turns a per-item key function into a key lookup by index.
 */
package com.tordabex.app.ui.todo

import com.tordabex.app.data.model.TodoItem

public class CompletedKeyAt(val key: Function1<TodoItem, Any>, val items: List<TodoItem>) : (Int) -> Any {
  public override fun invoke(index: Int): Any = key(items[index])
}
