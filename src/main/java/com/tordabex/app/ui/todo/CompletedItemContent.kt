package com.tordabex.app.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tordabex.app.data.model.TodoItem

/**
 * The index must lie within items. selectionMode is always false here. Both callbacks receive the
 * list's own item, even while a different leavingItem is drawn.
 */
public fun completedItemContent(
  items: List<TodoItem>,
  leavingItemId: String?,
  leavingItem: TodoItem?,
  togglingItemId: String?,
  onToggleCompleted: (TodoItem) -> Unit,
  onLongPress: (TodoItem) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val item = items[index]
  // A row that is leaving the list is drawn from the captured leavingItem when one is present
  val displayItem = if (item.id == leavingItemId) leavingItem ?: item else item
  val isToggling = togglingItemId == item.id
  val isLeaving = leavingItemId == item.id
  TodoRow(
    item = displayItem,
    isToggling = isToggling,
    isLeaving = isLeaving,
    onToggleCompleted = { onToggleCompleted.invoke(item) },
    onLongPress = { onLongPress.invoke(item) }
  )
}
