/*
 * Sorts reward instances by descending updatedAt string, swapping operands; null counts as empty,
 * so those sort last.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.RewardInstance

import kotlin.comparisons.compareValues

class HistoryUpdatedAtDescendingComparator : Comparator<RewardInstance> {
  override fun compare(left: RewardInstance, right: RewardInstance): Int =
      compareValues(right.updatedAt ?: "", left.updatedAt ?: "")
}
