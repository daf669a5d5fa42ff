/*
 * Turns check-in item settings into display text: schedule descriptions, execution-count captions,
 * hints and badges, and an allowed-miss badge. Day lists and allowed-miss rules come from
 * CheckinStats. A schedule type without special handling falls back to a fixed label map and then
 * to the raw type string.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.CheckinItem

object CheckinLabels {
    val scheduleLabels = mapOf(
        "daily" to "",
        "" to "",
        "weekend" to "",
        "weekdays" to "",
        "month_days" to "",
        "weekly" to "",
        "monthly" to "",
        "interval" to "",
    )

    /**
     * Keys run 1 to 7; a parsed day outside this range shows as its plain number.
     */
    private val weekdayShort = mapOf(
        1 to "", 2 to "", 3 to "", 4 to "", 5 to "", 6 to "", 7 to "",
    )

    fun friendlyScheduleLabel(item: CheckinItem): String = when (item.scheduleType) {
        "weekdays" -> {
            // Sorting makes the label independent of the stored day order.
            val days = CheckinStats.parseScheduleDays(item.scheduleDays).sorted()
            if (days.isEmpty()) {
                ""
            } else {
                "" + days.joinToString("") { day -> weekdayShort[day] ?: day.toString() }
            }
        }
        "month_days" -> {
            val days = CheckinStats.parseScheduleDays(item.scheduleDays).sorted()
            if (days.isEmpty()) {
                ""
            } else {
                "" + days.joinToString("") { day -> "$day" }
            }
        }
        "interval" -> {
            val n = item.scheduleIntervalDays
            // A null or non-positive interval takes the fallback branch.
            if (n != null && n > 0) "${n}" else ""
        }
        else -> scheduleLabels[item.scheduleType] ?: item.scheduleType
    }

    /**
     * Only weekly and monthly get their own caption; every other type, including unknown ones,
     * uses the daily caption.
     */
    fun executionCountLabel(scheduleType: String): String = when (scheduleType) {
        "weekly" -> "每周执行次数"
        "monthly" -> "每月执行次数"
        else -> "每日执行次数"
    }

    fun executionCountHint(scheduleType: String): String = when (scheduleType) {
        "weekly" -> "如设为 3 次，本周内每天最多打卡 1 次，累计 3 天即算本周完成"
        "monthly" -> "如设为 3 次，本月内每天最多打卡 1 次，累计 3 天即算本月完成"
        else -> "如喝水设为 4 次，需点击 4 次才算当日完成"
    }

    fun executionCountBadge(scheduleType: String, count: Int): String = when (scheduleType) {
        "weekly" -> "${count}"
        "monthly" -> "${count}"
        else -> "${count}"
    }

    fun allowedMissBadge(item: CheckinItem): String? {
        // Returns null when allowed misses are off or the period has no label.
        if (!CheckinStats.isAllowedMissEnabled(item)) return null
        val periodLabel = CheckinStats.allowedMissPeriodLabel(item.allowedMissPeriod) ?: return null
        return "$periodLabel${item.allowedMissCount}"
    }
}
