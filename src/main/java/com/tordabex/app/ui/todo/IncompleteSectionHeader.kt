/*
 * Builds the lazy-list header for one bucket of incomplete items and routes its toggle to the
 * bucket callback.
 */
package com.tordabex.app.ui.todo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tordabex.app.domain.TodoStats

/**
 * Count is the section's full item count whether or not the bucket is expanded, and only the
 * OVERDUE bucket is flagged as overdue.
 */
internal fun incompleteSectionHeader(
  section: TodoStats.IncompleteSection,
  expanded: Boolean,
  onToggleBucket: Function1<TodoStats.IncompleteBucket, Unit>
): @Composable LazyItemScope.() -> Unit = {
  BucketHeader(
    label = section.bucket.label,
    count = section.items.size,
    expanded = expanded,
    isOverdue = section.bucket == TodoStats.IncompleteBucket.OVERDUE,
    onToggle = {
      onToggleBucket(section.bucket)
    }
  )
}
