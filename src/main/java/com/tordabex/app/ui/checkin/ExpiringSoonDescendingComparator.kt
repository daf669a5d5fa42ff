/*
 * Sorts reward instances descending by expiringSoon, comparing right against left so larger values
 * come first.
 */
package com.tordabex.app.ui.checkin

import com.tordabex.app.data.model.RewardInstance

import kotlin.comparisons.compareValues

class ExpiringSoonDescendingComparator : Comparator<RewardInstance> {
  override fun compare(left: RewardInstance, right: RewardInstance): Int =
      compareValues(right.expiringSoon, left.expiringSoon)
}
