/*
 * Binds one item to a long-press callback as a no-argument action.
 */
package com.tordabex.app.ui.todo

import com.tordabex.app.data.model.TodoItem

internal class IncompleteLongPressAction(val onLongPress: Function1<TodoItem, Unit>, val item: TodoItem) : () -> Unit {
  public override fun invoke() {
    onLongPress(item)
  }
}
