/*
 * Breaks ties from the previous comparator by ascending grantedAt string; null compares as empty,
 * sorting before any non-empty value.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.RewardInstance

import kotlin.comparisons.compareValues

class GrantedAtThenComparator(private val previous: Comparator<RewardInstance>) :
    Comparator<RewardInstance> {
  override fun compare(left: RewardInstance, right: RewardInstance): Int {
    val first = previous.compare(left, right)
    if (first != 0) return first
    return compareValues(left.grantedAt ?: "", right.grantedAt ?: "")
  }
}
