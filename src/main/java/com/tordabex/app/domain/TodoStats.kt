/*
 * Sorts to-do items into relative-date sections for the incomplete view and into per-day groups
 * for the completed view, with a few helpers for the home screen and date display. Dates are read
 * from ISO strings, and values that cannot be read are treated as absent. bucketOf picks an
 * incomplete item's section by first calling isOverdue and then comparing the item's start date
 * with today, with weeks starting on Monday. groupIncomplete and groupCompleted share one
 * ordering: by due time, then title, then newest creation.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.TodoItem
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeParseException
import java.time.temporal.TemporalAdjusters

/** 待办视图分组与统计。 */
object TodoStats {

    /**
     * Declaration order is the section order that groupIncomplete emits, earliest first.
     */
    enum class IncompleteBucket(val label: String) {
        OVERDUE("已过期"),
        TODAY("今天"),
        TOMORROW("明天"),
        DAY_AFTER("后天"),
        THIS_WEEK("本周"),
        NEXT_WEEK("下周"),
        THIS_MONTH("本月"),
        NEXT_MONTH("下月"),
        LATER("更久以后"),
    }

    /**
     * Each filter maps to an inclusive date range in resolveCompletedRange.
     */
    enum class CompletedFilter(val label: String) {
        TODAY("今天"),
        YESTERDAY("昨天"),
        LAST_7_DAYS("近7天"),
        LAST_30_DAYS("近30天"),
        THIS_WEEK("本周"),
        LAST_WEEK("上周"),
        THIS_MONTH("本月"),
        LAST_MONTH("上月"),
        CUSTOM("自定义时间"),
    }

    data class IncompleteSection(
        val bucket: IncompleteBucket,
        val items: List<TodoItem>,
    )

    data class CompletedDayGroup(
        val date: LocalDate,
        val items: List<TodoItem>,
    )

    /**
     * Expects ISO yyyy-MM-dd after trimming; null, blank or malformed input yields null rather
     * than throwing.
     */
    fun parseDate(value: String?): LocalDate? {
        if (value.isNullOrBlank()) return null
        return try {
            LocalDate.parse(value.trim())
        } catch (_: DateTimeParseException) {
            null
        }
    }

    /**
     * Null, blank or malformed text returns null, which incompleteComparator treats as the latest
     * possible time.
     */
    fun parseTime(value: String?): LocalTime? {
        if (value.isNullOrBlank()) return null
        return try {
            val trimmed = value.trim()
            LocalTime.parse(if (trimmed.length == 5) trimmed else trimmed)
        } catch (_: DateTimeParseException) {
            null
        }
    }

    /**
     * The end date takes precedence, so an item with only a start date is due on that start date.
     */
    fun dueDate(item: TodoItem): LocalDate? =
        parseDate(item.endDate) ?: parseDate(item.startDate)

    /**
     * Sections are chosen by the start date alone, while overdue status uses dueDate, so the two
     * can disagree for multi-day items.
     */
    fun sortKeyDate(item: TodoItem): LocalDate? =
        parseDate(item.startDate)

    fun completedDate(item: TodoItem, zone: ZoneId): LocalDate? {
        val iso = item.completedAt ?: return null
        return try {
            // A full instant, such as one ending in Z, is shifted into the given zone, so a
            // completion near midnight UTC can land on the previous or next local day.
            Instant.parse(iso).atZone(zone).toLocalDate()
        } catch (_: Exception) {
            // Any other text falls back to its first ten characters read as a plain date, with no
            // zone adjustment; if that also fails, the item has no completion date and
            // groupCompleted skips it.
            parseDate(iso.take(10))
        }
    }

    fun isOverdue(item: TodoItem, today: LocalDate): Boolean {
        // Completed items are never overdue, and neither is an item with no readable dates.
        if (item.completed) return false
        val due = dueDate(item) ?: return false
        return due.isBefore(today)
    }

    fun bucketOf(item: TodoItem, today: LocalDate): IncompleteBucket {
        if (isOverdue(item, today)) return IncompleteBucket.OVERDUE

        // An item with no start date, or one that started earlier but is not yet past due, goes
        // under today; for example, start three days ago and end tomorrow is not overdue, so it
        // lands in TODAY.
        val key = sortKeyDate(item) ?: return IncompleteBucket.TODAY
        if (key.isBefore(today)) return IncompleteBucket.TODAY

        val tomorrow = today.plusDays(1)
        val dayAfter = today.plusDays(2)
        if (key == today) return IncompleteBucket.TODAY
        if (key == tomorrow) return IncompleteBucket.TOMORROW
        if (key == dayAfter) return IncompleteBucket.DAY_AFTER

        // Tomorrow and the day after are tested before the week ranges, so they win inside this
        // week; on a Friday, Saturday is TOMORROW and Sunday is DAY_AFTER, which leaves THIS_WEEK
        // empty.
        val weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val weekEnd = weekStart.plusDays(6)
        val nextWeekStart = weekStart.plusWeeks(1)
        val nextWeekEnd = nextWeekStart.plusDays(6)
        if (!key.isBefore(weekStart) && !key.isAfter(weekEnd)) return IncompleteBucket.THIS_WEEK
        if (!key.isBefore(nextWeekStart) && !key.isAfter(nextWeekEnd)) return IncompleteBucket.NEXT_WEEK

        // Month checks come after the week checks, so a date in next week is NEXT_WEEK even when
        // it also falls in this month or the next.
        val monthStart = today.withDayOfMonth(1)
        val monthEnd = today.with(TemporalAdjusters.lastDayOfMonth())
        if (!key.isBefore(monthStart) && !key.isAfter(monthEnd)) return IncompleteBucket.THIS_MONTH

        val nextMonthStart = monthStart.plusMonths(1)
        val nextMonthEnd = nextMonthStart.with(TemporalAdjusters.lastDayOfMonth())
        if (!key.isBefore(nextMonthStart) && !key.isAfter(nextMonthEnd)) return IncompleteBucket.NEXT_MONTH

        return IncompleteBucket.LATER
    }

    fun groupIncomplete(items: List<TodoItem>, today: LocalDate): List<IncompleteSection> {
        val incomplete = items.filter { !it.completed }
        // Walks buckets in enum order and re-runs bucketOf on every incomplete item for each
        // bucket; buckets with no items are dropped.
        return IncompleteBucket.entries.mapNotNull { bucket ->
            val bucketItems = incomplete
                .filter { bucketOf(it, today) == bucket }
                .sortedWith(incompleteComparator())
            if (bucketItems.isEmpty()) null else IncompleteSection(bucket, bucketItems)
        }
    }

    fun resolveCompletedRange(
        filter: CompletedFilter,
        today: LocalDate,
        customStart: LocalDate?,
        customEnd: LocalDate?,
    ): Pair<LocalDate, LocalDate>? {
        // All ranges include both ends, and weeks run Monday to Sunday, so LAST_7_DAYS spans today
        // plus the six days before it.
        val weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        return when (filter) {
            CompletedFilter.TODAY -> today to today
            CompletedFilter.YESTERDAY -> today.minusDays(1) to today.minusDays(1)
            CompletedFilter.LAST_7_DAYS -> today.minusDays(6) to today
            CompletedFilter.LAST_30_DAYS -> today.minusDays(29) to today
            CompletedFilter.THIS_WEEK -> weekStart to weekStart.plusDays(6)
            CompletedFilter.LAST_WEEK -> {
                val start = weekStart.minusWeeks(1)
                start to start.plusDays(6)
            }
            CompletedFilter.THIS_MONTH ->
                today.withDayOfMonth(1) to today.with(TemporalAdjusters.lastDayOfMonth())
            CompletedFilter.LAST_MONTH -> {
                val monthStart = today.withDayOfMonth(1).minusMonths(1)
                monthStart to monthStart.with(TemporalAdjusters.lastDayOfMonth())
            }
            CompletedFilter.CUSTOM -> {
                // A missing custom start yields null, which makes groupCompleted return an empty
                // list; a missing end means a single day, and a reversed pair is swapped.
                if (customStart == null) return null
                val end = customEnd ?: customStart
                if (end.isBefore(customStart)) end to customStart else customStart to end
            }
        }
    }

    fun groupCompleted(
        items: List<TodoItem>,
        zone: ZoneId,
        filter: CompletedFilter,
        today: LocalDate,
        customStart: LocalDate?,
        customEnd: LocalDate?,
    ): List<CompletedDayGroup> {
        val range = resolveCompletedRange(filter, today, customStart, customEnd) ?: return emptyList()
        val (start, end) = range
        // Completed items whose completion date cannot be read are dropped rather than placed in
        // any group.
        val inRange = items.filter { it.completed }.mapNotNull { item ->
            val date = completedDate(item, zone) ?: return@mapNotNull null
            if (date.isBefore(start) || date.isAfter(end)) null else date to item
        }

        val grouped = LinkedHashMap<LocalDate, MutableList<TodoItem>>()
        for ((date, item) in inRange) {
            grouped.getOrPut(date) { mutableListOf() }.add(item)
        }

        // The descending sorted map puts the most recent day first; within a day, items use the
        // same ordering as the incomplete sections.
        return grouped.toSortedMap(compareByDescending { it })
            .map { (date, dayItems) ->
                CompletedDayGroup(date, dayItems.sortedWith(incompleteComparator()))
            }
    }

    /**
     * Negative limits are clamped to zero, which returns an empty list; the most recently updated
     * items come first.
     */
    fun homeRecentIncompleteItems(items: List<TodoItem>, limit: Int = 4): List<TodoItem> =
        items.filter { !it.completed }
            .sortedByDescending { it.updatedAt }
            .take(limit.coerceAtLeast(0))

    /**
     * Without a readable start date nothing is shown, even if an end exists; a missing end shows
     * just the start.
     */
    fun formatDateRange(item: TodoItem): String? {
        val start = parseDate(item.startDate) ?: return null
        val end = parseDate(item.endDate) ?: start
        return if (start == end) start.toString() else "$start ~ $end"
    }

    /**
     * Items without a readable due time sort after all timed items; ties break by title, then by
     * newest createdAt first.
     */
    private fun incompleteComparator(): Comparator<TodoItem> =
        compareBy<TodoItem> { parseTime(it.dueTime) ?: LocalTime.MAX }
            .thenBy { it.title }
            .thenByDescending { it.createdAt }
}
