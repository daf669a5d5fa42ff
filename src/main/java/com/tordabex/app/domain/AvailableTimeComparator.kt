/*
 * Sorts check-in items by a base comparator first, then breaks ties by available time in minutes,
 * with missing or invalid times placed after all timed items.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.CheckinItem

class AvailableTimeComparator(private val baseComparator: Comparator<CheckinItem>) : Comparator<CheckinItem> {
    override fun compare(a: CheckinItem, b: CheckinItem): Int {
        val base = baseComparator.compare(a, b)
        if (base != 0) return base

        val aTime = CheckinStats.availableTimeMinutes(a.availableTime) ?: Int.MAX_VALUE
        val bTime = CheckinStats.availableTimeMinutes(b.availableTime) ?: Int.MAX_VALUE
        return aTime.compareTo(bTime)
    }
}
