/*
 * Orders items by a base comparator, then breaks ties by the createdAt string with nulls placed
 * first as compareValues does.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.CheckinItem

class CreatedAtComparator(private val baseComparator: Comparator<CheckinItem>) : Comparator<CheckinItem> {
    override fun compare(a: CheckinItem, b: CheckinItem): Int {
        val base = baseComparator.compare(a, b)
        return if (base != 0) base else compareValues(a.createdAt, b.createdAt)
    }
}
