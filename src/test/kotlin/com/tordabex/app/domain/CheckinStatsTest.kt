/*
 * Checks CheckinStats' schedule, count, miss, streak, time, calendar and reward rules, plus the
 * pending-reward sort from the check-in UI. item() defaults to a daily normal item that needs one
 * execution, with a 3-day interval from 2026-12-01 and no allowed misses. log() writes one log per
 * date and item. Each rule gets today passed in, so its results do not depend on the clock.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.CheckinDetailCellStatus.ALLOWED_MISS
import com.tordabex.app.data.model.CheckinDetailCellStatus.DONE
import com.tordabex.app.data.model.CheckinDetailCellStatus.MISSED
import com.tordabex.app.data.model.CheckinDetailCellStatus.NONE
import com.tordabex.app.data.model.CheckinDetailCellStatus.PARTIAL
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinRewardUnlock
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.ui.checkin.ExpiringSoonDescendingComparator
import com.tordabex.app.ui.checkin.GrantedAtThenComparator
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The check-in rules the jobs rest on. 2026-12-14 is a Monday. */
class CheckinStatsTest {
    private val mon = LocalDate.of(2026, 12, 14)

    private fun item(
        type: String = "daily",
        count: Int = 1,
        days: String? = null,
        time: String? = null,
        missPeriod: String? = null,
        missCount: Int = 0,
        id: String = "i",
        itemType: String = "normal",
        linked: String? = null,
        required: Int? = null,
    ) = CheckinItem(
        id = id, personId = "p", name = id, scheduleType = type, itemType = itemType, linkedItemId = linked,
        requiredStreak = required, availableTime = time, scheduleDays = days,
        scheduleIntervalDays = 3, scheduleStartDate = "2026-12-01", executionCount = count,
        allowedMissPeriod = missPeriod, allowedMissCount = missCount,
        createdAt = "2026-11-01T00:00:00Z", updatedAt = "2026-11-01T00:00:00Z",
    )

    /**
     * The id joins the date and the item id, so each (date, item) pair has a single id.
     */
    private fun log(date: LocalDate, count: Int = 1, itemId: String = "i") =
        CheckinLog("l$date$itemId", itemId, date.toString(), count, "", "")

    @Test
    fun schedules() {
        // Parts are trimmed and non-numbers dropped; null gives an empty set.
        assertEquals(setOf(1, 3), CheckinStats.parseScheduleDays("1, 3,x"))
        assertTrue(CheckinStats.parseScheduleDays(null).isEmpty())
        val sat = mon.plusDays(5)
        fun on(type: String, d: LocalDate, days: String? = null) = CheckinStats.isScheduledDay(item(type, days = days), d)
        assertTrue(on("daily", sat) && on("weekly", sat) && on("monthly", sat))
        assertTrue(on("weekday", mon) && !on("weekday", sat))
        assertTrue(on("weekend", sat) && !on("weekend", mon))
        // With days 1,3, Monday counts and Tuesday does not, so 1 is Monday.
        assertTrue(on("weekdays", mon, "1,3") && !on("weekdays", mon.plusDays(1), "1,3"))
        assertTrue(on("month_days", mon, "14") && !on("month_days", mon, "15"))
        // Every 3rd day from 2026-12-01: the 1st, 4th, ... 13th, 16th.
        assertTrue(on("interval", mon.plusDays(2)) && !on("interval", mon) && !on("interval", LocalDate.of(2026, 11, 30)))
        // An unknown schedule type is not scheduled.
        assertFalse(on("unknown", mon))
        // Weekly periods run Monday to Sunday, monthly ones from the 1st to the last day, and a
        // daily period ends on the same day.
        assertEquals(mon, CheckinStats.periodStart("weekly", sat))
        assertEquals(mon.plusDays(6), CheckinStats.periodEnd("weekly", mon))
        assertEquals(LocalDate.of(2026, 12, 1), CheckinStats.periodStart("monthly", mon))
        assertEquals(LocalDate.of(2026, 12, 31), CheckinStats.periodEnd("monthly", mon))
        assertEquals(mon, CheckinStats.periodEnd("daily", mon))
    }

    @Test
    fun countsAndCompletion() {
        val logs = listOf(log(mon, 2), log(mon.plusDays(1), 0))
        assertEquals(2, CheckinStats.getCheckinCount(logs, "i", mon.toString()))
        // A log stored with count 0 still reads as 1, while a date with no log reads 0.
        assertEquals(1, CheckinStats.getCheckinCount(logs, "i", mon.plusDays(1).toString()))
        assertEquals(0, CheckinStats.getCheckinCount(logs, "i", mon.plusDays(2).toString()))
        // Monday has 2 executions: short of 3, enough for 2.
        assertFalse(CheckinStats.isDayComplete(item(count = 3), logs, mon.toString()))
        assertTrue(CheckinStats.isDayComplete(item(count = 2), logs, mon.toString()))
        // A weekly item with 2 executions is complete after two distinct days.
        val weekly = item("weekly", count = 2)
        assertTrue(CheckinStats.isCheckinComplete(weekly, logs, mon.plusDays(4).toString()))
        // With only Monday's log, a week that needs 2 executions is not complete.
        assertFalse(CheckinStats.isCheckinComplete(weekly, logs.take(1), mon.toString()))
    }

    @Test
    fun allowedMissesAndStreaks() {
        // One miss allowed a week: Monday missed is allowed, Tuesday missed is not.
        val it = item(missPeriod = "weekly", missCount = 1)
        // Today is Friday; the logs sit on the Sunday before, Wednesday and Thursday.
        val today = mon.plusDays(4)
        val logs = listOf(log(mon.minusDays(1)), log(mon.plusDays(2)), log(mon.plusDays(3)))
        assertEquals(ALLOWED_MISS, CheckinStats.resolveDayCellStatus(it, logs, mon, today))
        assertEquals(MISSED, CheckinStats.resolveDayCellStatus(it, logs, mon.plusDays(1), today))
        assertEquals(DONE, CheckinStats.resolveDayCellStatus(it, logs, mon.plusDays(2), today))
        // Today without a log is NONE, not MISSED, as the day is still open; one log where two are
        // required is PARTIAL.
        assertEquals(NONE, CheckinStats.resolveDayCellStatus(it, logs, today, today))
        assertEquals(PARTIAL, CheckinStats.resolveDayCellStatus(item(count = 2), listOf(log(mon)), mon, today))
        // Today open: the streak counts Wed and Thu and stops at Tuesday's miss.
        assertEquals(2, CheckinStats.calcStreak(it, logs, fromDate = today))
        // Without Tuesday's miss the allowed Monday neither adds nor breaks: Sun, Tue, Wed, Thu.
        val logs2 = logs + log(mon.plusDays(1))
        assertEquals(4, CheckinStats.calcStreak(it, logs2, fromDate = today))
        assertEquals(4, CheckinStats.calcBestStreak(it, logs2, today))
        // With the Tuesday miss, the best run is Wednesday–Thursday, 2.
        assertEquals(2, CheckinStats.calcBestStreak(it, logs, today))
        // Weekly, 2 a week: a week with one log is no period of the best streak.
        val weekly = item("weekly", count = 2)
        // The logs fall in three Monday-based weeks. The week of 11-30 has 11-30 and 12-01 and is
        // complete, the week of 12-07 has one log and is incomplete, and this week has Monday and
        // Tuesday and is complete. The incomplete week splits them, so best and current are both
        // 1.
        val wLogs = listOf(log(mon.minusDays(14)), log(mon.minusDays(13)), log(mon.minusDays(7)), log(mon), log(mon.plusDays(1)))
        assertEquals(1, CheckinStats.calcBestStreak(weekly, wLogs, today))
        assertEquals(1, CheckinStats.calcStreak(weekly, wLogs, fromDate = today))
    }

    @Test
    fun availableTime() {
        // 7 × 60 + 30 = 450; seconds are accepted, while hour 25 and an empty string give null.
        assertEquals(450, CheckinStats.availableTimeMinutes("07:30:00"))
        assertNull(CheckinStats.availableTimeMinutes("25:00"))
        assertNull(CheckinStats.availableTimeMinutes(""))
        val it = item(time = "08:30")
        // The check opens at 08:30 exactly, not a minute before; an item with no time is open from
        // midnight.
        assertFalse(CheckinStats.isCheckTimeReached(it, mon, LocalTime.of(8, 29)))
        assertTrue(CheckinStats.isCheckTimeReached(it, mon, LocalTime.of(8, 30)))
        assertTrue(CheckinStats.isCheckTimeReached(item(), mon, LocalTime.MIN))
    }

    @Test
    fun calendarLevelsAndDetail() {
        // Three daily items and a weekly one; a is logged Monday and Tuesday, b only Tuesday, and
        // today is Wednesday.
        val items = listOf(item(id = "a"), item(id = "b"), item(id = "c"), item("weekly", id = "w"))
        val logs = listOf(log(mon, itemId = "a"), log(mon.plusDays(1), itemId = "a"), log(mon.plusDays(1), itemId = "b"))
        val today = mon.plusDays(2)
        // Monday (a done) is level 2 and Tuesday (a and b) level 3; today with nothing logged is 1
        // and a future day 0.
        assertEquals(2, CheckinStats.completionLevelForDate(items, logs, mon, today))
        assertEquals(3, CheckinStats.completionLevelForDate(items, logs, mon.plusDays(1), today))
        assertEquals(1, CheckinStats.completionLevelForDate(items, logs, today, today))
        assertEquals(0, CheckinStats.completionLevelForDate(items, logs, today.plusDays(1), today))
        // The heatmap judges its days against the given today, not the clock.
        assertEquals(1, CheckinStats.buildMonthHeatmap(items, emptyList(), LocalDate.now().plusYears(1)).last().level)
        val overview = CheckinStats.calcOverviewStats(items, logs, today)
        // Nothing is logged today, so 3 are scheduled and 0 completed; maxStreak 2 equals a's
        // Monday–Tuesday run.
        assertEquals(listOf(3, 0, 2), listOf(overview.todayScheduled, overview.todayCompleted, overview.maxStreak))
        val cells = CheckinStats.buildMonthCalendar(items, logs, YearMonth.of(2026, 12), today)
        // Six rows of seven. December 2026 starts on a Tuesday, so the grid opens on Monday 11-30,
        // and 31 cells are in range.
        assertEquals(42, cells.size)
        assertEquals("2026-11-30", cells.first().date)
        assertEquals(31, cells.count { it.inRange })
        assertEquals(listOf(today.toString()), cells.filter { it.isToday }.map { it.date })
        assertEquals(7, CheckinStats.buildWeekCalendar(items, logs, today, today).size)
        // WEEK starts on this week's Monday, LAST_7 spans today and the six days before, and MONTH
        // covers all 31 days of December.
        assertEquals(mon, CheckinStats.detailRangeDates(CheckinStats.DetailRange.WEEK, today).first())
        assertEquals(listOf(today.minusDays(6), today), CheckinStats.detailRangeDates(CheckinStats.DetailRange.LAST_7, today).let { listOf(it.first(), it.last()) })
        assertEquals(31, CheckinStats.detailRangeDates(CheckinStats.DetailRange.MONTH, today).size)
        // With an empty set every item gets a row, in list order; a non-empty set keeps only the
        // ids it names.
        val matrix = CheckinStats.buildDetailMatrix(items, logs, CheckinStats.DetailRange.WEEK, emptySet(), today)
        assertEquals(listOf("a", "b", "c", "w"), matrix.rows.map { it.itemId })
        // Columns follow the WEEK dates. a is DONE on Monday and Tuesday and NONE on Thursday,
        // which is still ahead; b is MISSED on Monday and DONE on Tuesday.
        assertEquals(listOf(DONE, DONE, NONE), matrix.rows[0].cells.slice(listOf(0, 1, 3)))
        assertEquals(listOf(MISSED, DONE), matrix.rows[1].cells.take(2))
        assertEquals(listOf("c"), CheckinStats.buildDetailMatrix(items, logs, CheckinStats.DetailRange.WEEK, setOf("c"), today).rows.map { it.itemId })
    }

    @Test
    fun rewardUnlocksStreaksAndMotivation() {
        val src = item(id = "s")
        // The reward is linked to s and needs a 3-day streak of it; s is logged Monday to
        // Thursday.
        val reward = item(id = "r", itemType = "reward", linked = "s", required = 3)
        val fri = mon.plusDays(4)
        val logs = (0..3L).map { log(mon.plusDays(it), itemId = "s") }
        val claimed = CheckinRewardUnlock("u1", "s", "r", "", claimedAt = "x", claimDate = mon.plusDays(1).toString())
        val open = CheckinRewardUnlock("u2", "s", "r", "")
        // Only an unlock without claimedAt is pending; with only the claimed one, there is none.
        assertEquals(open, CheckinStats.getPendingUnlock("r", listOf(claimed, open)))
        assertNull(CheckinStats.getPendingUnlock("r", listOf(claimed)))
        // Friday still open: Thu and Wed count, the claim day Tuesday ends the run.
        assertEquals(2, CheckinStats.calcStreakSinceLastClaim(src, logs, listOf(claimed), fri))
        // Without claims the run is all four days, Monday to Thursday.
        assertEquals(4, CheckinStats.calcStreakSinceLastClaim(src, logs, emptyList(), fri))
        // A normal item with no unlocks is actionable. A reward needs an open unlock and a
        // scheduled day, so the weekend reward fails on Friday.
        assertTrue(CheckinStats.isRewardActionableToday(src, emptyList(), fri))
        assertTrue(CheckinStats.isRewardActionableToday(reward, listOf(open), fri))
        assertFalse(CheckinStats.isRewardActionableToday(reward, listOf(claimed), fri))
        val weekendReward = item("weekend", id = "r", itemType = "reward", linked = "s", required = 3)
        assertFalse(CheckinStats.isRewardActionableToday(weekendReward, listOf(open), fri))

        val locked = CheckinStats.buildRewardMotivation(reward, src, logs, listOf(claimed), fri)!!
        // Locked: 2 of 3 days are done, so 1 day remains.
        assertEquals(listOf("locked", 1, 2, 3), listOf(locked.state, locked.daysRemaining, locked.progressCurrent, locked.progressRequired))
        assertTrue(locked.headline.contains("已连续完成 2 天"))
        // An open unlock gives unlocked-ready on a scheduled day and unlocked-waiting for the
        // weekend reward on Friday; a non-reward item gives null.
        assertEquals("unlocked-ready", CheckinStats.buildRewardMotivation(reward, src, logs, listOf(open), fri)!!.state)
        assertEquals("unlocked-waiting", CheckinStats.buildRewardMotivation(weekendReward, src, logs, listOf(open), fri)!!.state)
        assertNull(CheckinStats.buildRewardMotivation(src, src, logs, emptyList(), fri))
    }

    @Test
    fun pendingRewardOrder() {
        fun r(id: String, soon: Boolean, exp: String?, granted: String) =
            RewardInstance(id, personId = "p", name = id, status = "pending", grantedAt = granted, expiresOn = exp,
                createdAt = "", updatedAt = "", expiringSoon = soon)
        // Expiring-soon items come first, then earlier expiresOn, with a missing date sorting as
        // 9999-12-31. Where only grantedAt differs, a (3) comes before b (4).
        val order = GrantedAtThenComparator(ExpiringSoonDescendingComparator().thenBy { it.expiresOn ?: "9999-12-31" })
        val list = listOf(r("forever", false, null, "1"), r("late", false, "2026-12-30", "2"), r("b", true, "2026-12-16", "4"), r("a", true, "2026-12-16", "3"))
        assertEquals(listOf("a", "b", "late", "forever"), list.sortedWith(order).map { it.id })
    }
}
