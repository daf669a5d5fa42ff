/*
 * Orders items by planStartTime in minutes after midnight, with missing or invalid times after all
 * timed items and no further tie-break.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.CheckinItem

class PlanStartTimeComparator : Comparator<CheckinItem> {
    override fun compare(a: CheckinItem, b: CheckinItem): Int {
        val aTime = CheckinStats.availableTimeMinutes(a.planStartTime) ?: Int.MAX_VALUE
        val bTime = CheckinStats.availableTimeMinutes(b.planStartTime) ?: Int.MAX_VALUE
        return aTime.compareTo(bTime)
    }
}
