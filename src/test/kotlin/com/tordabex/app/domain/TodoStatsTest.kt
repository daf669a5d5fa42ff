package com.tordabex.app.domain

import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.domain.TodoStats.CompletedFilter
import com.tordabex.app.domain.TodoStats.IncompleteBucket
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TodoStatsTest {
    private val wednesday = LocalDate.of(2026, 12, 16)
    private fun d(s: String) = LocalDate.parse(s)

    private fun todo(
        title: String = "t", start: String? = null, end: String? = null, time: String? = null,
        completed: Boolean = false, completedAt: String? = null, createdAt: String = "c", updatedAt: String = "u",
    ) = TodoItem(title, title, start, end, time, null, completed, completedAt, createdAt, updatedAt)

    @Test
    fun parsesDatesAndTimesOrGivesNull() {
        // Dates are trimmed and must be ISO yyyy-MM-dd; slashes or a blank string give null.
        assertEquals(wednesday, TodoStats.parseDate(" 2026-12-16 "))
        assertNull(TodoStats.parseDate("2026/12/16"))
        assertNull(TodoStats.parseDate(" "))
        // Times take HH:mm or HH:mm:ss with two-digit hours; 9:30 and null give null.
        assertEquals(LocalTime.of(9, 30), TodoStats.parseTime("09:30"))
        assertEquals(LocalTime.of(9, 30, 15), TodoStats.parseTime("09:30:15"))
        assertNull(TodoStats.parseTime("9:30"))
        assertNull(TodoStats.parseTime(null))
    }

    @Test
    fun dueDateIsTheEndElseTheStart() {
        assertEquals(d("2026-12-20"), TodoStats.dueDate(todo(start = "2026-12-18", end = "2026-12-20")))
        assertEquals(d("2026-12-18"), TodoStats.dueDate(todo(start = "2026-12-18")))
        assertEquals(d("2026-12-20"), TodoStats.dueDate(todo(end = "2026-12-20")))
        assertNull(TodoStats.dueDate(todo()))
    }

    @Test
    fun bucketOfEachBucket() {
        // Today is Wednesday 12-16, so 12-15 is overdue, and a span from 12-10 to 12-20 or no date
        // at all counts as today. 12-20 is this week's Sunday, and next week runs 12-21 to 12-27.
        // The rest of December is this month, January is next month, and from February on is
        // later.
        val cases = listOf(
            todo(start = "2026-12-15") to IncompleteBucket.OVERDUE,
            todo(start = "2026-12-10", end = "2026-12-20") to IncompleteBucket.TODAY,
            todo() to IncompleteBucket.TODAY,
            todo(start = "2026-12-16") to IncompleteBucket.TODAY,
            todo(start = "2026-12-17") to IncompleteBucket.TOMORROW,
            todo(start = "2026-12-18") to IncompleteBucket.DAY_AFTER,
            todo(start = "2026-12-20") to IncompleteBucket.THIS_WEEK,
            todo(start = "2026-12-21") to IncompleteBucket.NEXT_WEEK,
            todo(start = "2026-12-27") to IncompleteBucket.NEXT_WEEK,
            todo(start = "2026-12-28") to IncompleteBucket.THIS_MONTH,
            todo(start = "2027-01-31") to IncompleteBucket.NEXT_MONTH,
            todo(start = "2027-02-01") to IncompleteBucket.LATER,
        )
        assertEquals(cases.map { it.second }, cases.map { TodoStats.bucketOf(it.first, wednesday) })
    }

    @Test
    fun bucketChecksRunInOrder() {
        // A due date in the past wins over a start date tomorrow.
        assertEquals(IncompleteBucket.OVERDUE, TodoStats.bucketOf(todo(start = "2026-12-17", end = "2026-12-15"), wednesday))
        // On a Saturday the day after is Monday of next week.
        assertEquals(IncompleteBucket.DAY_AFTER, TodoStats.bucketOf(todo(start = "2026-12-21"), d("2026-12-19")))
        // A day of this week in next month stays in this week.
        assertEquals(IncompleteBucket.THIS_WEEK, TodoStats.bucketOf(todo(start = "2027-01-03"), d("2026-12-30")))
    }

    @Test
    fun groupIncompleteOrdersByTimeThenTitleThenNewest() {
        // done is completed and left out; later lands in LATER and the rest, undated, in TODAY.
        val items = listOf(
            todo("b"), todo("a", createdAt = "1"), todo("a", createdAt = "2"), todo("z", time = "08:00"),
            todo("y", time = "07:00"), todo("done", completed = true), todo("later", start = "2027-03-01"),
        )
        val sections = TodoStats.groupIncomplete(items, wednesday)
        assertEquals(listOf(IncompleteBucket.TODAY, IncompleteBucket.LATER), sections.map { it.bucket })
        // Timed items come first by time (07:00 before 08:00), then untimed ones by title; for
        // equal titles the newer createdAt 2 comes before 1.
        assertEquals(listOf("y" to "c", "z" to "c", "a" to "2", "a" to "1", "b" to "c"),
            sections[0].items.map { it.title to it.createdAt })
    }

    @Test
    fun completedRangeOfEachFilter() {
        // Weeks run Monday to Sunday. LAST_7 and LAST_30 include today, so they start on 12-10 and
        // 11-17, and CUSTOM returns its given dates.
        val expected = mapOf(
            CompletedFilter.TODAY to ("2026-12-16" to "2026-12-16"),
            CompletedFilter.YESTERDAY to ("2026-12-15" to "2026-12-15"),
            CompletedFilter.LAST_7_DAYS to ("2026-12-10" to "2026-12-16"),
            CompletedFilter.LAST_30_DAYS to ("2026-11-17" to "2026-12-16"),
            CompletedFilter.THIS_WEEK to ("2026-12-14" to "2026-12-20"),
            CompletedFilter.LAST_WEEK to ("2026-12-07" to "2026-12-13"),
            CompletedFilter.THIS_MONTH to ("2026-12-01" to "2026-12-31"),
            CompletedFilter.LAST_MONTH to ("2026-11-01" to "2026-11-30"),
            CompletedFilter.CUSTOM to ("2026-12-01" to "2026-12-05"),
        ).mapValues { (_, v) -> d(v.first) to d(v.second) }
        // entries covers every filter, so adding one without an expected range fails the map
        // comparison.
        assertEquals(expected, CompletedFilter.entries.associateWith {
            TodoStats.resolveCompletedRange(it, wednesday, d("2026-12-01"), d("2026-12-05"))
        })
    }

    @Test
    fun customRangeFallbacks() {
        // CUSTOM needs a start, or it gives null. With no end the range is the start day, and
        // reversed dates are swapped.
        assertNull(TodoStats.resolveCompletedRange(CompletedFilter.CUSTOM, wednesday, null, d("2026-12-05")))
        assertEquals(d("2026-12-03") to d("2026-12-03"),
            TodoStats.resolveCompletedRange(CompletedFilter.CUSTOM, wednesday, d("2026-12-03"), null))
        assertEquals(d("2026-12-01") to d("2026-12-05"),
            TodoStats.resolveCompletedRange(CompletedFilter.CUSTOM, wednesday, d("2026-12-05"), d("2026-12-01")))
    }

    @Test
    fun completedDayIsTakenInShanghai() {
        val zone = ZoneId.of("Asia/Shanghai")
        // Shanghai is UTC+8, so 15:59:59Z is 23:59:59 on the 16th and 16:00Z is midnight on the
        // 17th. A time with no zone keeps its own date, and no completedAt gives null.
        assertEquals(d("2026-12-16"), TodoStats.completedDate(todo(completedAt = "2026-12-16T15:59:59Z"), zone))
        assertEquals(d("2026-12-17"), TodoStats.completedDate(todo(completedAt = "2026-12-16T16:00:00.000Z"), zone))
        assertEquals(d("2026-12-16"), TodoStats.completedDate(todo(completedAt = "2026-12-16 23:30"), zone))
        assertNull(TodoStats.completedDate(todo(), zone))

        val items = listOf(
            todo("x", completed = true, completedAt = "2026-12-15T01:00:00Z"),
            todo("y", completed = true, completedAt = "2026-12-16T16:30:00Z"),
            todo("z", completed = true, completedAt = "2026-12-01T01:00:00Z"),
        )
        // Today 12-17 makes LAST_7 run 12-11 to 12-17. y (00:30 on the 17th) and x (09:00 on the
        // 15th) stay, z on the 1st drops, and the newest date comes first.
        val groups = TodoStats.groupCompleted(items, zone, CompletedFilter.LAST_7_DAYS, d("2026-12-17"), null, null)
        assertEquals(listOf(d("2026-12-17") to listOf("y"), d("2026-12-15") to listOf("x")),
            groups.map { g -> g.date to g.items.map { it.title } })
    }

    @Test
    fun homeRecentItemsAreOpenAndNewestChangedFirst() {
        val items = listOf(
            todo("old", updatedAt = "2026-12-01T00:00:00.000Z"),
            todo("done", completed = true, updatedAt = "2026-12-16T00:00:00.000Z"),
            todo("new", updatedAt = "2026-12-15T00:00:00.000Z"),
            todo("mid", updatedAt = "2026-12-10T00:00:00.000Z"),
        )
        // done is skipped despite the newest updatedAt. The others sort by newest updatedAt and
        // stop at the limit of 2, and a negative limit gives nothing.
        assertEquals(listOf("new", "mid"), TodoStats.homeRecentIncompleteItems(items, 2).map { it.title })
        assertEquals(emptyList<TodoItem>(), TodoStats.homeRecentIncompleteItems(items, -1))
    }
}
