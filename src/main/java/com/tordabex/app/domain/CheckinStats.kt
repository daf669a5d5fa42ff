/*
 * Derives check-in status, streaks, completion rates, reward progress and calendar data from plan
 * items and their logs, with every "today" taken in the Asia/Shanghai zone. Items split by
 * scheduleType: day schedules are judged one day at a time against executionCount, while "weekly"
 * and "monthly" items are judged per period by counting the days that have a log.
 * resolveDayCellStatus is the per-day classifier that the streak, best-streak, allowed-miss and
 * detail-matrix functions feed each walked date through. The overview, heatmap and calendar
 * builders sum isCheckinComplete over items. Dates are matched as ISO yyyy-MM-dd keys from
 * toDateKey, which must equal the checkDate strings stored in logs.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.CalendarDayCell
import com.tordabex.app.data.model.CheckinDetailCellStatus
import com.tordabex.app.data.model.CheckinDetailMatrix
import com.tordabex.app.data.model.CheckinDetailRow
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinItemStats
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinOverviewStats
import com.tordabex.app.data.model.CheckinRewardUnlock
import com.tordabex.app.data.model.HeatmapCell
import com.tordabex.app.data.model.RecentDay
import com.tordabex.app.data.model.RewardMotivation
import com.tordabex.app.data.model.RewardProgress
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Locale

/**
 * Parses an ISO-8601 instant and renders it as Shanghai wall-clock "yyyy/MM/dd HH:mm". Any parse
 * or format failure returns the input string unchanged instead of throwing.
 */
fun formatDateTime(value: String): String {
    return try {
        Instant.parse(value)
            .atZone(ZoneId.of("Asia/Shanghai"))
            .format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm", Locale.CHINA))
    } catch (_: Exception) {
        value
    }
}

object CheckinStats {

    /**
     * Ranges offered by the detail matrix. The label is display text only, and the actual dates
     * come from detailRangeDates.
     */
    enum class DetailRange(val label: String) {
        WEEK("本周"),
        LAST_7("近7天"),
        LAST_15("近15天"),
        MONTH("本月"),
        LAST_30("近30天"),
    }

    /**
     * Every defaulted today or now parameter uses this zone, so the day boundary is Shanghai
     * midnight whatever the device zone is.
     */
    private val zone = ZoneId.of("Asia/Shanghai")

    fun todayLabel(date: LocalDate = LocalDate.now(zone)): String {
        val wd = when (date.dayOfWeek) {
            DayOfWeek.MONDAY -> "一"
            DayOfWeek.TUESDAY -> "二"
            DayOfWeek.WEDNESDAY -> "三"
            DayOfWeek.THURSDAY -> "四"
            DayOfWeek.FRIDAY -> "五"
            DayOfWeek.SATURDAY -> "六"
            DayOfWeek.SUNDAY -> "日"
        }
        return "${date.year}年${date.monthValue}月${date.dayOfMonth}日 · 周$wd"
    }

    fun toDateKey(date: LocalDate): String =
        date.format(DateTimeFormatter.ISO_LOCAL_DATE)

    /**
     * take(5) keeps "HH:mm" from a stored "HH:mm:ss". A null or blank time shows the all-day
     * label.
     */
    fun formatAvailableTimeLabel(time: String?): String =
        if (!time.isNullOrBlank()) "${time.take(5)} 起" else "全天"

    /**
     * Returns minutes after midnight. For example, "08:30:00" is cut to "08:30" and gives 8*60+30
     * = 510. Non-numeric parts, a missing colon, an hour outside 0..23 or a minute outside 0..59
     * give null, which the comparators turn into Int.MAX_VALUE so those items sort last.
     */
    fun availableTimeMinutes(time: String?): Int? {
        if (time.isNullOrBlank()) return null
        val parts = time.take(5).split(":")
        if (parts.size < 2) return null
        val h = parts[0].toIntOrNull() ?: return null
        val m = parts[1].toIntOrNull() ?: return null
        if (h !in 0..23 || m !in 0..59) return null
        return h * 60 + m
    }

    /**
     * Items without a valid time map to Int.MAX_VALUE and sort after all timed items. Ties are
     * broken by creation time, then by name.
     */
    fun sortPlanItemsByAvailableTime(items: List<CheckinItem>): List<CheckinItem> =
        items.sortedWith(
            compareBy<CheckinItem> { availableTimeMinutes(it.availableTime) ?: Int.MAX_VALUE }
                .thenBy { it.createdAt }
                .thenBy { it.name },
        )

    /**
     * Only these two types are period schedules. Everywhere else in this object they switch from
     * per-day counting to per-period counting.
     */
    fun isPeriodSchedule(scheduleType: String): Boolean =
        scheduleType == "weekly" || scheduleType == "monthly"

    fun streakUnitLabel(scheduleType: String?): String = when (scheduleType) {
        "weekly" -> "周"
        "monthly" -> "月"
        else -> "天"
    }

    fun formatStreakCount(count: Int, scheduleType: String?): String =
        "$count ${streakUnitLabel(scheduleType)}"

    /**
     * Only day-based schedule types may carry allowed misses. Weekly and monthly items are absent,
     * so supportsAllowedMiss is false for them.
     */
    private val daySchedulesWithAllowedMiss = setOf(
        "daily", "weekday", "weekend", "weekdays", "month_days", "interval",
    )

    fun supportsAllowedMiss(item: CheckinItem): Boolean =
        isNormalItem(item) && daySchedulesWithAllowedMiss.contains(item.scheduleType)

    /**
     * All four conditions must hold: a normal item, a day schedule, a non-blank period and a
     * positive allowance.
     */
    fun isAllowedMissEnabled(item: CheckinItem): Boolean =
        supportsAllowedMiss(item) &&
            !item.allowedMissPeriod.isNullOrBlank() &&
            item.allowedMissCount > 0

    fun allowedMissPeriodLabel(period: String?): String? = when (period) {
        "weekly" -> "每周"
        "monthly" -> "每月"
        else -> null
    }

    fun allowedMissCurrentPeriodLabel(period: String?): String? = when (period) {
        "weekly" -> "本周"
        "monthly" -> "本月"
        else -> null
    }

    /**
     * Returns null when allowed misses are off, or when the period is neither "weekly" nor
     * "monthly", so callers can hide the line.
     */
    fun allowedMissStatsLine(item: CheckinItem, used: Int): String? {
        if (!isAllowedMissEnabled(item)) return null
        val p = allowedMissCurrentPeriodLabel(item.allowedMissPeriod) ?: return null
        return "${p}允许缺卡 ${item.allowedMissCount} 次 · 已缺卡 $used 次"
    }

    /**
     * Weekly bounds run Monday to Sunday. Monthly bounds run from the 1st to the last day. Any
     * other period collapses to the single given day.
     */
    fun allowedMissPeriodBounds(
        period: String,
        date: LocalDate,
    ): Pair<LocalDate, LocalDate> = when (period) {
        "weekly" -> {
            val s = weekStart(date)
            s to s.plusDays(6)
        }
        "monthly" ->
            date.withDayOfMonth(1) to date.withDayOfMonth(date.lengthOfMonth())
        else -> date to date
    }

    /**
     * Classifies one day for one item. Days that are unscheduled, before creation or in the future
     * are NONE, and a complete day is DONE. Without allowed misses, an incomplete day is PARTIAL
     * if it has any log and MISSED otherwise, and this includes today; that is why the streak
     * walks start from yesterday while today is still open.
     */
    fun resolveDayCellStatus(
        item: CheckinItem,
        logs: List<CheckinLog>,
        date: LocalDate,
        today: LocalDate = LocalDate.now(zone),
    ): CheckinDetailCellStatus {
        if (!isNormalItem(item) || !isItemAddedOnDate(item, date) || !isScheduledDay(item, date)) {
            return CheckinDetailCellStatus.NONE
        }
        if (date.isAfter(today)) return CheckinDetailCellStatus.NONE
        val dateKey = toDateKey(date)
        if (isDayComplete(item, logs, dateKey)) return CheckinDetailCellStatus.DONE
        val count = getCheckinCount(logs, item.id, dateKey)
        if (!isAllowedMissEnabled(item)) {
            return if (count > 0) CheckinDetailCellStatus.PARTIAL else CheckinDetailCellStatus.MISSED
        }
        // isAllowedMissEnabled has already ensured a non-blank period, so this fallback only
        // satisfies the nullable type.
        val period = item.allowedMissPeriod
            ?: return if (count > 0) CheckinDetailCellStatus.PARTIAL else CheckinDetailCellStatus.MISSED

        // 从本周期起点逐日消耗允许缺卡次数，直到目标日期
        var remaining = item.allowedMissCount
        var d = allowedMissPeriodBounds(period, date).first
        while (!d.isAfter(date)) {
            if (isScheduledDay(item, d) && isItemAddedOnDate(item, d) && !d.isAfter(today)) {
                val complete = isDayComplete(item, logs, toDateKey(d))
                if (d == date) {
                    if (complete) return CheckinDetailCellStatus.DONE
                    if (date.isBefore(today)) {
                        if (remaining > 0) return CheckinDetailCellStatus.ALLOWED_MISS
                        return if (count > 0) CheckinDetailCellStatus.PARTIAL else CheckinDetailCellStatus.MISSED
                    }
                    // The target day is today and not yet complete. Today is never marked MISSED
                    // or ALLOWED_MISS while allowances are on; it shows PARTIAL or NONE.
                    return if (count > 0) CheckinDetailCellStatus.PARTIAL else CheckinDetailCellStatus.NONE
                }
                if (!complete && remaining > 0) remaining--
            }
            d = d.plusDays(1)
        }
        return CheckinDetailCellStatus.NONE
    }

    /**
     * Completed and pending counts for the weekly and monthly items of the periods that contain
     * today.
     */
    private data class PeriodStats(
        val weeklyCompleted: Int,
        val weeklyPending: Int,
        val monthlyCompleted: Int,
        val monthlyPending: Int,
    )

    /**
     * Weekly and monthly items are left out of the daily plan counts and are reported separately
     * through calcPeriodStats.
     */
    fun countsTowardTodayPlan(item: CheckinItem): Boolean = !isPeriodSchedule(item.scheduleType)

    /**
     * Returns null when nothing is pending, otherwise joins the non-empty parts with " · ".
     */
    fun formatPeriodPendingSummary(weeklyPending: Int, monthlyPending: Int): String? {
        val parts = mutableListOf<String>()
        if (weeklyPending > 0) parts.add("本周待完成 $weeklyPending 项")
        if (monthlyPending > 0) parts.add("本月待完成 $monthlyPending 项")
        return parts.takeIf { it.isNotEmpty() }?.joinToString(" · ")
    }

    /**
     * Completion is judged at today, so only the current week and the current month count. Normal
     * items are split by schedule type, and pending is the total minus the completed count.
     */
    private fun calcPeriodStats(
        items: List<CheckinItem>,
        logs: List<CheckinLog>,
        today: LocalDate,
    ): PeriodStats {
        val normal = items.filter { isNormalItem(it) }
        val weeklyItems = normal.filter { it.scheduleType == "weekly" }
        val monthlyItems = normal.filter { it.scheduleType == "monthly" }
        fun periodItemCompleteForStats(item: CheckinItem) =
            isPeriodComplete(item, logs, today)

        val weeklyCompleted = weeklyItems.count { periodItemCompleteForStats(it) }
        val monthlyCompleted = monthlyItems.count { periodItemCompleteForStats(it) }
        return PeriodStats(
            weeklyCompleted = weeklyCompleted,
            weeklyPending = weeklyItems.size - weeklyCompleted,
            monthlyCompleted = monthlyCompleted,
            monthlyPending = monthlyItems.size - monthlyCompleted,
        )
    }

    /**
     * Parses a comma list of integers and silently drops bad tokens. For example, "1, 3,x,5" gives
     * {1, 3, 5}. A blank value gives an empty set, so "month_days" and "weekdays" items with no
     * days are never scheduled.
     */
    fun parseScheduleDays(raw: String?): Set<Int> {
        if (raw.isNullOrBlank()) return emptySet()
        return raw.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
    }

    /**
     * Weeks start on Monday. Day schedules have no period, so the date is its own start.
     */
    fun periodStart(scheduleType: String, date: LocalDate): LocalDate =
        when (scheduleType) {
            "weekly" -> date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            "monthly" -> date.withDayOfMonth(1)
            else -> date
        }

    fun periodEnd(scheduleType: String, date: LocalDate): LocalDate =
        when (scheduleType) {
            "weekly" -> date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY))
            "monthly" -> date.with(TemporalAdjusters.lastDayOfMonth())
            else -> date
        }

    /**
     * Returns the start of the previous period, or yesterday for day schedules. For example, a
     * weekly item anchored on a Wednesday steps back to Monday of the prior week.
     */
    fun previousPeriodAnchor(scheduleType: String, date: LocalDate): LocalDate {
        val start = periodStart(scheduleType, date)
        return when (scheduleType) {
            "weekly" -> start.minusWeeks(1)
            "monthly" -> start.minusMonths(1)
            else -> date.minusDays(1)
        }
    }

    /**
     * "weekdays" compares against ISO day numbers 1=Monday..7=Sunday. "month_days" compares
     * against the day of month, so 31 never matches in shorter months. Period types treat every
     * day as eligible, and unknown types are never scheduled.
     */
    fun isScheduledDay(item: CheckinItem, date: LocalDate): Boolean =
        when (item.scheduleType) {
            "month_days" ->
                parseScheduleDays(item.scheduleDays).contains(date.dayOfMonth)
            "daily" -> true
            "weekly" -> true
            "weekday" -> date.dayOfWeek != DayOfWeek.SATURDAY && date.dayOfWeek != DayOfWeek.SUNDAY
            "weekend" -> date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY
            "weekdays" -> parseScheduleDays(item.scheduleDays).contains(date.dayOfWeek.value)
            "monthly" -> true
            "interval" -> {
                // A due day falls every n days counting from scheduleStartDate inclusive. For
                // example, with n=3 and start day D, the item is due on D, D+3, D+6 and so on. A
                // missing or unparseable start, n below 1, or a date before the start gives false.
                val n = item.scheduleIntervalDays ?: return false
                val start = item.scheduleStartDate ?: return false
                if (n < 1) return false
                val startDate = runCatching { LocalDate.parse(start) }.getOrNull() ?: return false
                if (date.isBefore(startDate)) return false
                ChronoUnit.DAYS.between(startDate, date) % n == 0L
            }
            else -> false
        }

    fun getLogForDay(logs: List<CheckinLog>, itemId: String, dateKey: String): CheckinLog? =
        logs.find { it.itemId == itemId && it.checkDate == dateKey }

    /** 单日打卡次数（无 count 时，存在记录视为完成 1 次）。 */
    fun getCheckinCount(logs: List<CheckinLog>, itemId: String, dateKey: String): Int {
        // Only the first matching log is read, so duplicate logs for the same day are not summed.
        val log = getLogForDay(logs, itemId, dateKey) ?: return 0
        return if (log.count > 0) log.count else 1
    }

    /**
     * A target of 0 or less is treated as one check.
     */
    fun getExecutionTarget(item: CheckinItem): Int = item.executionCount.coerceAtLeast(1)

    fun isDayChecked(logs: List<CheckinLog>, itemId: String, dateKey: String): Boolean =
        logs.any { it.itemId == itemId && it.checkDate == dateKey }

    /**
     * For period items, any log on the day completes that day. Otherwise the count must reach the
     * target; for example, executionCount 3 with a log count of 2 is not complete.
     */
    fun isDayComplete(item: CheckinItem, logs: List<CheckinLog>, dateKey: String): Boolean {
        if (!isDayChecked(logs, item.id, dateKey)) return false
        if (isPeriodSchedule(item.scheduleType)) return true
        return getCheckinCount(logs, item.id, dateKey) >= getExecutionTarget(item)
    }

    /**
     * For period items, counts days in the period that have any log, not log counts. For example,
     * weekly logs on Monday, Monday again and Thursday give 2. Day schedules give 0 or 1.
     */
    fun countPeriodCheckedDays(item: CheckinItem, logs: List<CheckinLog>, date: LocalDate): Int {
        if (!isPeriodSchedule(item.scheduleType)) {
            return if (isDayComplete(item, logs, toDateKey(date))) 1 else 0
        }
        var count = 0
        var d = periodStart(item.scheduleType, date)
        val end = periodEnd(item.scheduleType, date)
        while (!d.isAfter(end)) {
            if (isDayChecked(logs, item.id, toDateKey(d))) count++
            d = d.plusDays(1)
        }
        return count
    }

    /**
     * For period items, executionCount means the number of checked days needed within the period.
     */
    fun isPeriodComplete(item: CheckinItem, logs: List<CheckinLog>, date: LocalDate): Boolean {
        if (!isPeriodSchedule(item.scheduleType)) {
            return isDayComplete(item, logs, toDateKey(date))
        }
        return countPeriodCheckedDays(item, logs, date) >= getExecutionTarget(item)
    }

    /**
     * Returns the given date if it has a log, otherwise the latest day with a log, scanning back
     * from the period end. The returned day may belong to a period that has not reached its
     * target.
     */
    fun findPeriodCompleteDate(
        item: CheckinItem,
        logs: List<CheckinLog>,
        date: LocalDate,
    ): LocalDate? {
        if (!isPeriodSchedule(item.scheduleType)) {
            return if (isDayComplete(item, logs, toDateKey(date))) date else null
        }
        if (isDayChecked(logs, item.id, toDateKey(date))) return date
        val start = periodStart(item.scheduleType, date)
        val end = periodEnd(item.scheduleType, date)
        var d = end
        while (!d.isBefore(start)) {
            if (isDayChecked(logs, item.id, toDateKey(d))) return d
            d = d.minusDays(1)
        }
        return null
    }

    /**
     * An unparseable key is never complete. Period items are judged by the whole period that
     * contains the date, so every day of a completed week counts as complete.
     */
    fun isCheckinComplete(item: CheckinItem, logs: List<CheckinLog>, dateKey: String): Boolean {
        val date = runCatching { LocalDate.parse(dateKey) }.getOrNull() ?: return false
        return if (isPeriodSchedule(item.scheduleType)) {
            isPeriodComplete(item, logs, date)
        } else {
            isDayComplete(item, logs, dateKey)
        }
    }

    fun hasCheckin(logs: List<CheckinLog>, itemId: String, dateKey: String): Boolean =
        logs.any { it.itemId == itemId && it.checkDate == dateKey }

    /**
     * Only the hour and minute of availableTime are read, and seconds are ignored. A null time or
     * a malformed value counts as reached, so such items are open all day.
     */
    fun isCheckTimeReached(
        item: CheckinItem,
        now: LocalDate = LocalDate.now(zone),
        time: LocalTime = LocalTime.now(zone),
    ): Boolean {
        val raw = item.availableTime ?: return true
        val parts = raw.split(":")
        if (parts.size < 2) return true
        val h = parts[0].toIntOrNull() ?: return true
        val m = parts[1].toIntOrNull() ?: return true
        return !time.isBefore(LocalTime.of(h, m))
    }

    fun isRewardItem(item: CheckinItem): Boolean =
        item.itemType == "reward"

    /**
     * A null or blank itemType counts as a normal item.
     */
    fun isNormalItem(item: CheckinItem): Boolean =
        item.itemType.isNullOrBlank() || item.itemType == "normal"

    fun isRewardVisible(item: CheckinItem, unlocks: List<CheckinRewardUnlock>): Boolean = true

    /**
     * An unlock with no claimedAt is pending. The first match wins.
     */
    fun getPendingUnlock(rewardItemId: String, unlocks: List<CheckinRewardUnlock>) =
        unlocks.find { it.rewardItemId == rewardItemId && it.claimedAt == null }

    /**
     * Non-reward items are always actionable. A reward needs a pending unlock and a scheduled day
     * today.
     */
    fun isRewardActionableToday(
        item: CheckinItem,
        unlocks: List<CheckinRewardUnlock>,
        today: LocalDate = LocalDate.now(zone),
    ): Boolean {
        if (!isRewardItem(item)) return true
        return getPendingUnlock(item.id, unlocks) != null && isScheduledDay(item, today)
    }

    /**
     * Returns null without requiredStreak, for a non-reward item, or when the source item is
     * missing. A pending unlock short-circuits with full progress and state "unlocked-ready" on a
     * reward day or "unlocked-waiting" otherwise. Without one, the streak since the last claim
     * decides the message.
     */
    fun buildRewardMotivation(
        rewardItem: CheckinItem,
        sourceItem: CheckinItem?,
        logs: List<CheckinLog>,
        unlocks: List<CheckinRewardUnlock>,
        today: LocalDate = LocalDate.now(zone),
    ): RewardMotivation? {
        val requiredStreak = rewardItem.requiredStreak ?: return null
        if (!isRewardItem(rewardItem) || sourceItem == null) return null

        val sourceUnit = streakUnitLabel(sourceItem.scheduleType)
        val currentStreak = calcStreakSinceLastClaim(sourceItem, logs, unlocks, today)
        val pending = getPendingUnlock(rewardItem.id, unlocks)
        val isRewardDay = isScheduledDay(rewardItem, today)
        val scheduleLabel = CheckinLabels.friendlyScheduleLabel(rewardItem)

        if (pending != null) {
            return if (isRewardDay) {
                RewardMotivation(
                    headline = "🎉 已连续达标！今日可以领取「${rewardItem.name}」",
                    subline = "完成「${sourceItem.name}」连续 $requiredStreak ${sourceUnit}的奖励；领取前若连击中断将重新锁定",
                    state = "unlocked-ready",
                    daysRemaining = 0,
                    sourceName = sourceItem.name,
                    progressCurrent = requiredStreak,
                    progressRequired = requiredStreak,
                )
            } else {
                RewardMotivation(
                    headline = "🎉 已解锁「${rewardItem.name}」！",
                    subline = "今日非领取日（${scheduleLabel}开放）；领取前若连击中断将重新锁定",
                    state = "unlocked-waiting",
                    daysRemaining = 0,
                    sourceName = sourceItem.name,
                    progressCurrent = requiredStreak,
                    progressRequired = requiredStreak,
                )
            }
        }

        // For example, requiredStreak 7 and currentStreak 5 give remaining 2 and the third branch.
        // A streak above the requirement clamps to 0 and takes the "about to unlock" branch.
        val remaining = maxOf(0, requiredStreak - currentStreak)
        val headline: String
        val detail: String
        val status: String

        if (remaining == 0) {
            headline = "🎉 即将解锁「${rewardItem.name}」！"
            detail = if (isRewardDay) {
                "完成今日关联事项即可解锁"
            } else {
                "再完成一次「${sourceItem.name}」即可解锁"
            }
            status = "locked"
        } else if (currentStreak == 0) {
            headline = "再完成 $remaining $sourceUnit「${sourceItem.name}」，即可解锁「${rewardItem.name}」"
            detail = "按计划坚持完成即可；关联项的允许缺卡也计入连续进度"
            status = "locked"
        } else {
            headline = "「${sourceItem.name}」已连续完成 $currentStreak $sourceUnit\n" +
                "再完成 $remaining $sourceUnit，即可解锁「${rewardItem.name}」"
            detail = "允许缺卡不中断连续；领取后关联项连续进度从零重新积累"
            status = "locked"
        }

        return RewardMotivation(
            headline = headline,
            subline = detail,
            state = status,
            daysRemaining = remaining,
            sourceName = sourceItem.name,
            progressCurrent = currentStreak,
            progressRequired = requiredStreak,
        )
    }

    /**
     * Takes the maximum claim date as a string. For ISO yyyy-MM-dd keys, lexical order matches
     * date order.
     */
    fun getLastClaimDate(
        sourceItemId: String,
        unlocks: List<CheckinRewardUnlock>,
    ): String? =
        unlocks
            .filter { it.sourceItemId == sourceItemId && it.claimDate != null }
            .mapNotNull { it.claimDate }
            .maxOrNull()

    /** 从最近一次领取日之后开始计算的连击；允许缺卡日不中断连击。 */
    fun calcStreakSinceLastClaim(
        item: CheckinItem,
        logs: List<CheckinLog>,
        unlocks: List<CheckinRewardUnlock>,
        fromDate: LocalDate = LocalDate.now(zone),
    ): Int {
        val lastClaimDate = getLastClaimDate(item.id, unlocks)
        var streak = 0
        var anchor = streakStartDate(item, logs, fromDate)

        // The walk is capped at 366 steps, so a streak never counts more than 366 days or periods.
        for (i in 0 until 366) {
            val dateKey = toDateKey(anchor)
            // Stops once the walk reaches the last claim day or earlier, so only progress after
            // the claim counts. For period items the anchor is a period start, so the period
            // holding the claim is excluded.
            if (lastClaimDate != null && dateKey <= lastClaimDate) break

            if (isPeriodSchedule(item.scheduleType)) {
                if (isPeriodComplete(item, logs, anchor)) {
                    streak++
                    anchor = previousPeriodAnchor(item.scheduleType, anchor)
                } else {
                    break
                }
                continue
            }

            if (isScheduledDay(item, anchor)) {
                // fromDate is passed as today. ALLOWED_MISS and NONE neither add to nor break the
                // streak, and unscheduled days are skipped, so the streak counts scheduled days
                // rather than calendar days.
                when (resolveDayCellStatus(item, logs, anchor, fromDate)) {
                    CheckinDetailCellStatus.DONE -> streak++
                    CheckinDetailCellStatus.PARTIAL,
                    CheckinDetailCellStatus.MISSED,
                    -> break
                    else -> Unit
                }
            }
            anchor = anchor.minusDays(1)
        }

        return streak
    }

    /** 存在以该事项为来源的解锁记录时从上次领取后计算，否则按全部历史计算。 */
    fun calcStreak(
        item: CheckinItem,
        logs: List<CheckinLog>,
        unlocks: List<CheckinRewardUnlock> = emptyList(),
        fromDate: LocalDate = LocalDate.now(zone),
    ): Int {
        // An unlock sourced from this item, claimed or not, switches to the claim-bounded count.
        // Without one, the legacy walk has no cutoff.
        val hasClaimed = unlocks.any { it.sourceItemId == item.id }
        if (hasClaimed) {
            return calcStreakSinceLastClaim(item, logs, unlocks, fromDate)
        }
        if (getLastClaimDate(item.id, unlocks) == null) {
            return calcStreakLegacy(item, logs, fromDate)
        }
        return calcStreakSinceLastClaim(item, logs, unlocks, fromDate)
    }

    /**
     * Same backward walk as calcStreakSinceLastClaim, without the claim-date cutoff.
     */
    private fun calcStreakLegacy(
        item: CheckinItem,
        logs: List<CheckinLog>,
        fromDate: LocalDate,
    ): Int {
        var streak = 0
        var anchor = streakStartDate(item, logs, fromDate)

        for (i in 0 until 366) {
            if (isPeriodSchedule(item.scheduleType)) {
                if (isPeriodComplete(item, logs, anchor)) {
                    streak++
                    anchor = previousPeriodAnchor(item.scheduleType, anchor)
                } else {
                    break
                }
                continue
            }

            if (isScheduledDay(item, anchor)) {
                when (resolveDayCellStatus(item, logs, anchor, fromDate)) {
                    CheckinDetailCellStatus.DONE -> streak++
                    CheckinDetailCellStatus.PARTIAL, CheckinDetailCellStatus.MISSED -> break
                    else -> Unit
                }
            }
            anchor = anchor.minusDays(1)
        }

        return streak
    }

    /**
     * If the period or day at fromDate is scheduled but still open, the walk starts one day or
     * period earlier, so an unfinished today does not break the streak. For example, a weekly item
     * not yet done this week starts at Monday of last week.
     */
    private fun streakStartDate(item: CheckinItem, logs: List<CheckinLog>, fromDate: LocalDate): LocalDate =
        if (isPeriodSchedule(item.scheduleType)) {
            if (isScheduledDay(item, fromDate) && !isPeriodComplete(item, logs, fromDate)) {
                previousPeriodAnchor(item.scheduleType, fromDate)
            } else {
                periodStart(item.scheduleType, fromDate)
            }
        } else {
            if (isScheduledDay(item, fromDate) && !isDayComplete(item, logs, toDateKey(fromDate))) {
                fromDate.minusDays(1)
            } else {
                fromDate
            }
        }

    /**
     * Same rule as getCheckinCount: a count of 0 or less counts as one check.
     */
    private fun effectiveCount(log: CheckinLog): Int =
        if (log.count > 0) log.count else 1

    /**
     * Judges a single log on its own. Every log of a period item counts, while day items need that
     * log's count to reach the target.
     */
    fun isLogComplete(item: CheckinItem, log: CheckinLog): Boolean {
        if (isPeriodSchedule(item.scheduleType)) return true
        return effectiveCount(log) >= getExecutionTarget(item)
    }

    /**
     * For weekly and monthly items, each log is mapped to the start of its period, and only
     * periods that reached executionCount count. The longest run of consecutive complete periods
     * wins, so three back-to-back complete weeks followed by a gap give 3. LocalDate.parse throws
     * if a log's checkDate is not an ISO date.
     */
    fun calcBestStreak(
        item: CheckinItem,
        logs: List<CheckinLog>,
        today: LocalDate = LocalDate.now(zone),
    ): Int {
        if (isPeriodSchedule(item.scheduleType)) {
            val completeLogs = logs.filter { it.itemId == item.id && isLogComplete(item, it) }
            // A complete log alone does not prove its period met the target, so each period start
            // is rechecked with isPeriodComplete.
            val periodStarts = completeLogs
                .map { periodStart(item.scheduleType, LocalDate.parse(it.checkDate)) }
                .distinct()
                .filter { isPeriodComplete(item, logs, it) }
                .sorted()

            if (periodStarts.isEmpty()) return 0

            var best = 0
            var current = 0
            var lastPeriod: LocalDate? = null
            for (p in periodStarts) {
                // The run grows only when p is exactly one period after lastPeriod. Any gap
                // restarts the run at 1.
                current = when {
                    lastPeriod == null -> 1
                    p == when (item.scheduleType) {
                        "weekly" -> lastPeriod.plusWeeks(1)
                        "monthly" -> lastPeriod.plusMonths(1)
                        else -> lastPeriod.plusDays(1)
                    } -> current + 1
                    else -> 1
                }
                best = maxOf(best, current)
                lastPeriod = p
            }
            return best
        }

        // Days run from creation, or from today when createdAt cannot be parsed. DONE extends the
        // run, PARTIAL and MISSED reset it, and other statuses leave it as it is.
        var d = itemCreatedDate(item) ?: today
        val end = today
        var best = 0
        var current = 0

        while (!d.isAfter(end)) {
            if (isScheduledDay(item, d) && isItemAddedOnDate(item, d)) {
                // end is passed as today, so statuses are judged as of today.
                when (resolveDayCellStatus(item, logs, d, end)) {
                    CheckinDetailCellStatus.DONE -> {
                        current++
                        best = maxOf(best, current)
                    }
                    CheckinDetailCellStatus.PARTIAL,
                    CheckinDetailCellStatus.MISSED,
                    -> current = 0
                    else -> Unit
                }
            }
            d = d.plusDays(1)
        }

        return best
    }

    /**
     * Counts ALLOWED_MISS days from the period start up to yesterday. Today is excluded by the
     * loop condition and cannot be an allowed miss anyway.
     */
    fun countAllowedMissUsed(
        item: CheckinItem,
        logs: List<CheckinLog>,
        today: LocalDate = LocalDate.now(zone),
    ): Int {
        if (!isAllowedMissEnabled(item)) return 0
        val period = item.allowedMissPeriod ?: return 0
        val (periodStart, periodEnd) = allowedMissPeriodBounds(period, today)
        var used = 0
        var cursor = periodStart
        while (cursor.isBefore(today) && !cursor.isAfter(periodEnd)) {
            if (resolveDayCellStatus(item, logs, cursor, today) == CheckinDetailCellStatus.ALLOWED_MISS) {
                used++
            }
            cursor = cursor.plusDays(1)
        }
        return used
    }

    /**
     * The from day is excluded and the to day is included.
     */
    private fun countScheduledDaysBetween(
        item: CheckinItem,
        from: LocalDate,
        to: LocalDate,
    ): Int {
        var count = 0
        var d = from.plusDays(1)
        while (!d.isAfter(to)) {
            if (isScheduledDay(item, d)) count++
            d = d.plusDays(1)
        }
        return count
    }

    /**
     * The month rate runs from the 1st to today over days that are scheduled and after creation.
     * For example, 9 complete days out of 12 scheduled give 75.0, and no scheduled days give null.
     * rewardUnlocked and rewardMotivation are null for non-reward items.
     */
    fun calcItemStats(
        item: CheckinItem,
        logs: List<CheckinLog>,
        today: LocalDate = LocalDate.now(zone),
        allItems: List<CheckinItem> = emptyList(),
        unlocks: List<CheckinRewardUnlock> = emptyList(),
    ): CheckinItemStats {
        val monthStart = today.withDayOfMonth(1)
        var totalMonthScheduled = 0
        var totalMonthChecked = 0
        var day = monthStart
        while (!day.isAfter(today)) {
            if (isScheduledDay(item, day) && isItemAddedOnDate(item, day)) {
                totalMonthScheduled++
                if (isCheckinComplete(item, logs, toDateKey(day))) {
                    totalMonthChecked++
                }
            }
            day = day.plusDays(1)
        }

        // Fourteen entries, oldest first and ending with today. Unlike the month totals, creation
        // date is not applied here.
        val heatmap14 = (13 downTo 0).map { offset ->
            val d = today.minusDays(offset.toLong())
            val dk = toDateKey(d)
            RecentDay(
                date = dk,
                scheduled = isScheduledDay(item, d),
                checked = isCheckinComplete(item, logs, toDateKey(d)),
            )
        }

        val streak = calcStreak(item, logs, unlocks, today)
        val rewardItem = if (isNormalItem(item)) {
            // Uses the first reward item linked to this normal item. Progress is shown only while
            // that reward has no pending unlock.
            allItems.firstOrNull { isRewardItem(it) && it.linkedItemId == item.id }
        } else {
            null
        }

        val requiredStreak = rewardItem?.requiredStreak
        val rewardProgress = if (
            rewardItem != null &&
            requiredStreak != null &&
            getPendingUnlock(rewardItem.id, unlocks) == null
        ) {
            RewardProgress(
                current = streak,
                required = requiredStreak,
                rewardName = rewardItem.name,
            )
        } else {
            null
        }

        return CheckinItemStats(
            itemId = item.id,
            streak = streak,
            bestStreak = calcBestStreak(item, logs, today),
            totalCheckins = logs.count { it.itemId == item.id && isLogComplete(item, it) },
            monthCompleted = totalMonthChecked,
            monthScheduled = totalMonthScheduled,
            monthRate = if (totalMonthScheduled > 0) {
                totalMonthChecked.toDouble() / totalMonthScheduled * 100
            } else {
                null
            },
            recentDays = heatmap14,
            rewardUnlocked = if (isRewardItem(item)) getPendingUnlock(item.id, unlocks) != null else null,
            rewardProgress = rewardProgress,
            rewardMotivation = if (isRewardItem(item)) {
                buildRewardMotivation(
                    item,
                    allItems.find { it.id == item.linkedItemId },
                    logs,
                    unlocks,
                    today,
                )
            } else {
                null
            },
            allowedMissQuota = if (isAllowedMissEnabled(item)) item.allowedMissCount else null,
            allowedMissUsed = if (isAllowedMissEnabled(item)) {
                countAllowedMissUsed(item, logs, today)
            } else {
                null
            },
        )
    }

    /**
     * Buckets used to group today's plan list.
     */
    enum class TodayPlanSection {
        Actionable,
        Waiting,
        Done,
        Rest,
    }

    /**
     * The checks run in order: Rest if not scheduled, then Done, then Actionable once the time is
     * reached or some progress exists, else Waiting. Partial progress keeps an item actionable
     * even before its time.
     */
    fun todayPlanSection(
        item: CheckinItem,
        logs: List<CheckinLog>,
        today: LocalDate,
        nowTime: LocalTime = LocalTime.now(zone),
    ): TodayPlanSection {
        if (!isScheduledDay(item, today)) return TodayPlanSection.Rest
        val dateKey = toDateKey(today)
        if (isCheckinComplete(item, logs, dateKey)) return TodayPlanSection.Done
        val timeReached = isCheckTimeReached(item, today, nowTime)
        val partialCount = getCheckinCount(logs, item.id, dateKey)
        if (timeReached || partialCount > 0) return TodayPlanSection.Actionable
        return TodayPlanSection.Waiting
    }

    /**
     * Today's figures cover only normal, day-scheduled items due today. waitingTime and actionable
     * are complementary among incomplete items, so together with completedToday they add up to
     * todayScheduled.
     */
    fun calcOverviewStats(
        items: List<CheckinItem>,
        logs: List<CheckinLog>,
        today: LocalDate = LocalDate.now(zone),
        unlocks: List<CheckinRewardUnlock> = emptyList(),
        nowTime: LocalTime = LocalTime.now(zone),
    ): CheckinOverviewStats {
        val dateKey = toDateKey(today)
        val dayNormal = items.filter {
            isNormalItem(it) &&
                countsTowardTodayPlan(it) &&
                isScheduledDay(it, today)
        }
        fun itemComplete(item: CheckinItem) = isCheckinComplete(item, logs, dateKey)

        val completedToday = dayNormal.filter { itemComplete(it) }
        val waitingTime = dayNormal.filter {
            !itemComplete(it) &&
                getCheckinCount(logs, it.id, dateKey) == 0 &&
                !isCheckTimeReached(it, today, nowTime)
        }
        val actionable = dayNormal.filter {
            !itemComplete(it) &&
                (isCheckTimeReached(it, today, nowTime) || getCheckinCount(logs, it.id, dateKey) > 0)
        }

        // The month totals include weekly and monthly items. Every day of a completed period
        // counts as a checked day.
        val normal = items.filter { isNormalItem(it) }
        var totalMonthScheduled = 0
        var totalMonthChecked = 0
        var totalAllChecks = 0
        normal.forEach { item ->
            var day = today.withDayOfMonth(1)
            while (!day.isAfter(today)) {
                if (isScheduledDay(item, day) && isItemAddedOnDate(item, day)) {
                    totalMonthScheduled++
                    if (isCheckinComplete(item, logs, toDateKey(day))) {
                        totalMonthChecked++
                    }
                }
                day = day.plusDays(1)
            }
            totalAllChecks += logs.count { it.itemId == item.id && isLogComplete(item, it) }
        }

        val todayProgressRate = if (dayNormal.isNotEmpty()) {
            completedToday.size.toDouble() / dayNormal.size * 100
        } else {
            null
        }
        val monthlyRate = if (totalMonthScheduled > 0) {
            totalMonthChecked.toDouble() / totalMonthScheduled * 100
        } else {
            null
        }
        // Zero-padded "HH:mm" strings sort lexically in time order, so minOrNull gives the
        // earliest opening. Items with no time are never waiting, because their time counts as
        // reached.
        val nextTime = waitingTime
            .mapNotNull { it.availableTime?.take(5) }
            .minOrNull()

        val periodStats = calcPeriodStats(items, logs, today)
        val periodSummary = formatPeriodPendingSummary(
            periodStats.weeklyPending,
            periodStats.monthlyPending,
        )

        // The first matching case wins. The rate equals exactly 100.0 only when completed equals
        // scheduled, because n/n*100 is exact in floating point.
        val motivation = when {
            dayNormal.isEmpty() && periodStats.weeklyPending == 0 && periodStats.monthlyPending == 0 ->
                "今天没有待办事项，好好休息"
            todayProgressRate == 100.0 &&
                periodStats.weeklyPending == 0 &&
                periodStats.monthlyPending == 0 ->
                "今日计划已全部完成"
            todayProgressRate == 100.0 && periodSummary != null ->
                "${periodSummary}，抽空完成吧"
            completedToday.isNotEmpty() -> "按计划继续推进即可"
            else -> "照着做就好，一项一项完成"
        }

        return CheckinOverviewStats(
            todayScheduled = dayNormal.size,
            todayCompleted = completedToday.size,
            todayRate = todayProgressRate,
            todayActionable = actionable.size,
            todayWaiting = waitingTime.size,
            nextOpenLabel = nextTime,
            weeklyCompleted = periodStats.weeklyCompleted,
            weeklyPending = periodStats.weeklyPending,
            monthlyCompleted = periodStats.monthlyCompleted,
            monthlyPending = periodStats.monthlyPending,
            maxStreak = normal.maxOfOrNull { calcStreak(it, logs, unlocks, today) } ?: 0,
            totalCheckins = totalAllChecks,
            monthScheduled = totalMonthScheduled,
            monthCompleted = totalMonthChecked,
            monthRate = monthlyRate,
            encouragement = motivation,
        )
    }

    /**
     * Thirty-five cells, oldest first and ending with today.
     */
    fun buildMonthHeatmap(
        items: List<CheckinItem>,
        logs: List<CheckinLog>,
        today: LocalDate = LocalDate.now(zone),
        unlocks: List<CheckinRewardUnlock> = emptyList(),
    ): List<HeatmapCell> {
        val normal = items.filter { isNormalItem(it) }
        return (34 downTo 0).map { offset ->
            val d = today.minusDays(offset.toLong())
            HeatmapCell(toDateKey(d), completionLevelForDate(normal, logs, d, today))
        }
    }

    fun weekStart(date: LocalDate): LocalDate =
        date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    /**
     * Gives 0 for a future date or nothing scheduled, 1 for none done, 2 for under half, 3 for
     * half up to not all, and 4 for all done. For example, 1 of 2 gives 0.5, which is level 3.
     * Period items are excluded.
     */
    fun completionLevelForDate(
        items: List<CheckinItem>,
        logs: List<CheckinLog>,
        date: LocalDate,
        today: LocalDate = LocalDate.now(zone),
    ): Int {
        if (date.isAfter(today)) return 0
        val normal = items.filter { isNormalItem(it) }
        val dk = toDateKey(date)
        val scheduled = normal.filter {
            countsTowardTodayPlan(it) && isItemAddedOnDate(it, date) && isScheduledDay(it, date)
        }
        if (scheduled.isEmpty()) return 0
        val done = scheduled.count { isCheckinComplete(it, logs, dk) }
        val rate = done.toDouble() / scheduled.size
        return when {
            rate == 0.0 -> 1
            rate < 0.5 -> 2
            rate < 1.0 -> 3
            else -> 4
        }
    }

    /**
     * Always 42 cells, six weeks from the Monday on or before the 1st. Days from adjacent months
     * get inRange false.
     */
    fun buildMonthCalendar(
        items: List<CheckinItem>,
        logs: List<CheckinLog>,
        month: YearMonth,
        today: LocalDate = LocalDate.now(zone),
    ): List<CalendarDayCell> {
        val first = month.atDay(1)
        val monday = weekStart(first)
        return (0 until 42).map { offset ->
            val d = monday.plusDays(offset.toLong())
            CalendarDayCell(
                date = toDateKey(d),
                level = completionLevelForDate(items, logs, d, today),
                inRange = YearMonth.from(d) == month,
                isToday = d == today,
            )
        }
    }

    fun buildWeekCalendar(
        items: List<CheckinItem>,
        logs: List<CheckinLog>,
        anchor: LocalDate,
        today: LocalDate = LocalDate.now(zone),
    ): List<CalendarDayCell> {
        val monday = weekStart(anchor)
        return (0 until 7).map { offset ->
            val d = monday.plusDays(offset.toLong())
            CalendarDayCell(
                date = toDateKey(d),
                level = completionLevelForDate(items, logs, d, today),
                inRange = true,
                isToday = d == today,
            )
        }
    }

    /**
     * Counts only in-range days with something scheduled, returning the number of fully done days
     * and their percentage. For example, 15 full days out of 20 give (15, 75.0), and no such days
     * give (0, null).
     */
    fun calendarRangeStats(cells: List<CalendarDayCell>): Pair<Int, Double?> {
        val inRange = cells.filter { it.inRange && it.level > 0 }
        if (inRange.isEmpty()) return 0 to null
        val full = inRange.count { it.level == 4 }
        val rate = full.toDouble() / inRange.size * 100
        return full to rate
    }

    fun formatMonthTitle(month: YearMonth): String =
        "${month.year}年${month.monthValue}月"

    /**
     * The year, and then the month, is left off the end date when both dates share it.
     */
    fun formatWeekTitle(anchor: LocalDate): String {
        val monday = weekStart(anchor)
        val sunday = monday.plusDays(6)
        return if (monday.year == sunday.year) {
            if (monday.month == sunday.month) {
                "${monday.monthValue}月${monday.dayOfMonth}日 - ${sunday.dayOfMonth}日"
            } else {
                "${monday.monthValue}月${monday.dayOfMonth}日 - ${sunday.monthValue}月${sunday.dayOfMonth}日"
            }
        } else {
            "${monday.year}年${monday.monthValue}月${monday.dayOfMonth}日 - " +
                "${sunday.year}年${sunday.monthValue}月${sunday.dayOfMonth}日"
        }
    }

    /**
     * createdAt must be an ISO instant. Anything else gives null, and isItemAddedOnDate then
     * treats the item as present on every date.
     */
    fun itemCreatedDate(item: CheckinItem): LocalDate? =
        runCatching {
            Instant.parse(item.createdAt).atZone(zone).toLocalDate()
        }.getOrNull()

    fun isItemAddedOnDate(item: CheckinItem, date: LocalDate): Boolean {
        val created = itemCreatedDate(item) ?: return true
        return !date.isBefore(created)
    }

    /**
     * WEEK and MONTH include future days of the current week or month. The LAST_ ranges end at
     * today and hold exactly n dates.
     */
    fun detailRangeDates(range: DetailRange, today: LocalDate = LocalDate.now(zone)): List<LocalDate> {
        val (start, end) = when (range) {
            DetailRange.WEEK -> weekStart(today) to weekStart(today).plusDays(6)
            DetailRange.LAST_7 -> endingAtTodayBounds(today, 7)
            DetailRange.LAST_15 -> endingAtTodayBounds(today, 15)
            DetailRange.MONTH -> today.withDayOfMonth(1) to today.withDayOfMonth(today.lengthOfMonth())
            DetailRange.LAST_30 -> endingAtTodayBounds(today, 30)
        }
        return buildList {
            var d = start
            while (!d.isAfter(end)) {
                add(d)
                d = d.plusDays(1)
            }
        }
    }

    /**
     * A span below 1 is raised to 1, giving just today.
     */
    private fun endingAtTodayBounds(today: LocalDate, totalDays: Int): Pair<LocalDate, LocalDate> {
        val span = totalDays.coerceAtLeast(1)
        return today.minusDays((span - 1).toLong()) to today
    }

    /**
     * Period items show DONE only on days with a log. Past days before the period end stay NONE,
     * and an incomplete period's last day shows MISSED when no day was checked or PARTIAL
     * otherwise. Day schedules use resolveDayCellStatus.
     */
    fun detailCellStatus(
        item: CheckinItem,
        logs: List<CheckinLog>,
        date: LocalDate,
        today: LocalDate = LocalDate.now(zone),
    ): CheckinDetailCellStatus {
        if (!isNormalItem(item) || !isItemAddedOnDate(item, date) || !isScheduledDay(item, date)) {
            return CheckinDetailCellStatus.NONE
        }

        return if (isPeriodSchedule(item.scheduleType)) {
            val dateKey = toDateKey(date)
            when {
                isDayChecked(logs, item.id, dateKey) -> CheckinDetailCellStatus.DONE
                // A period end that falls on or after today is caught here first, so a running
                // period is never marked as missed.
                !date.isBefore(today) -> CheckinDetailCellStatus.NONE
                date.isBefore(periodEnd(item.scheduleType, date)) ||
                    isPeriodComplete(item, logs, date) -> CheckinDetailCellStatus.NONE
                else -> {
                    val checked = countPeriodCheckedDays(item, logs, date)
                    if (checked == 0) CheckinDetailCellStatus.MISSED else CheckinDetailCellStatus.PARTIAL
                }
            }
        } else {
            resolveDayCellStatus(item, logs, date, today)
        }
    }

    /**
     * A null or empty selection shows every normal item. Each row's cells line up one-to-one with
     * dates.
     */
    fun buildDetailMatrix(
        items: List<CheckinItem>,
        logs: List<CheckinLog>,
        range: DetailRange,
        selectedItemIds: Set<String>?,
        today: LocalDate = LocalDate.now(zone),
    ): CheckinDetailMatrix {
        val dates = detailRangeDates(range, today)
        val visibleItems = items
            .filter { isNormalItem(it) }
            .filter { selectedItemIds.isNullOrEmpty() || selectedItemIds.contains(it.id) }
        val rows = visibleItems.map { item ->
            CheckinDetailRow(
                itemId = item.id,
                itemName = item.name,
                cells = dates.map { detailCellStatus(item, logs, it, today) },
            )
        }
        return CheckinDetailMatrix(
            dates = dates.map { toDateKey(it) },
            rows = rows,
        )
    }

    /**
     * Shows "今" for today, otherwise "M/d" plus the weekday on a second line. A key that is not an
     * ISO date is returned unchanged.
     */
    fun formatDetailDateHeader(dateKey: String, today: LocalDate = LocalDate.now(zone)): String {
        val date = runCatching { LocalDate.parse(dateKey) }.getOrNull() ?: return dateKey
        val wd = mapOf(
            1 to "一",
            2 to "二",
            3 to "三",
            4 to "四",
            5 to "五",
            6 to "六",
            7 to "日",
        )[date.dayOfWeek.value] ?: ""
        return if (date == today) "今" else "${date.monthValue}/${date.dayOfMonth}\n$wd"
    }
}
