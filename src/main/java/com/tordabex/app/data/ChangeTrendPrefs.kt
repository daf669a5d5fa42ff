/*
 * Stores per-user, per-track settings for a day-by-day change history: the date range to cover and
 * how many days each group spans. load and save read and write one Snapshot under keys that start
 * with the signed-in user id (or "guest") and the track id, so each user and track keeps its own
 * values. resolveRange and resolveDimensionDays turn a Snapshot's string keys into concrete dates
 * and a day count. Unknown keys fall back to the last 100 days and 1-day groups. "Today" is taken
 * in the Asia/Shanghai zone, and custom dates are kept as ISO yyyy-MM-dd strings.
 */
package com.tordabex.app.data

import android.content.Context
import android.content.SharedPreferences
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** 按逐日变化历史的统计范围与组距偏好。 */
class ChangeTrendPrefs(context: Context) {
    /**
     * The defaults here match the fallbacks that load uses when a key is absent.
     */
    data class Snapshot(
        val rangeKey: String = RANGE_LAST_100,
        val customFrom: String? = null,
        val customTo: String? = null,
        val dimensionKey: String = DIM_1,
        val customDimensionDays: Int = 1,
    )

    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A stored group size below 1 is raised to 1, so a saved 0 loads as 1.
     */
    fun load(trackId: String): Snapshot {
        val p = prefix(trackId)
        return Snapshot(
            rangeKey = prefs.getString("${p}_range", RANGE_LAST_100) ?: RANGE_LAST_100,
            customFrom = prefs.getString("${p}_custom_from", null),
            customTo = prefs.getString("${p}_custom_to", null),
            dimensionKey = prefs.getString("${p}_dim", DIM_1) ?: DIM_1,
            customDimensionDays = prefs.getInt("${p}_dim_custom", 1).coerceAtLeast(1),
        )
    }

    fun save(trackId: String, snapshot: Snapshot) {
        val p = prefix(trackId)
        // Passing a null custom date to putString removes that key. apply writes to disk
        // asynchronously.
        prefs.edit()
            .putString("${p}_range", snapshot.rangeKey)
            .putString("${p}_custom_from", snapshot.customFrom)
            .putString("${p}_custom_to", snapshot.customTo)
            .putString("${p}_dim", snapshot.dimensionKey)
            .putInt("${p}_dim_custom", snapshot.customDimensionDays.coerceAtLeast(1))
            .apply()
    }

    /** 解析统计范围；自定义未闭合时默认近100天。 */
    fun resolveRange(snapshot: Snapshot, today: LocalDate = LocalDate.now(ZONE)): Pair<LocalDate, LocalDate> {
        // Every range includes both ends, so "last 7" covers today minus 6 through today, which is
        // 7 days.
        return when (snapshot.rangeKey) {
            RANGE_CUSTOM -> {
                // A missing or unparsable end falls back on its own, so only one side may be
                // defaulted. Reversed ends are swapped, so from = today and to = today minus 3
                // yields today minus 3 to today.
                val from = parseDate(snapshot.customFrom) ?: today.minusDays(99)
                val to = parseDate(snapshot.customTo) ?: today
                if (from.isAfter(to)) to to from else from to to
            }
            RANGE_LAST_7 -> today.minusDays(6) to today
            RANGE_LAST_15 -> today.minusDays(14) to today
            RANGE_LAST_30 -> today.minusDays(29) to today
            RANGE_THIS_WEEK -> {
                // On a Monday the start is today itself; on a Sunday it is six days earlier.
                val start = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                start to today
            }
            RANGE_THIS_MONTH -> today.withDayOfMonth(1) to today
            else -> today.minusDays(99) to today
        }
    }

    /**
     * Any unrecognised key, including a null-free but stale one, yields 1-day groups.
     */
    fun resolveDimensionDays(snapshot: Snapshot): Int = when (snapshot.dimensionKey) {
        DIM_3 -> 3
        DIM_7 -> 7
        DIM_10 -> 10
        DIM_15 -> 15
        DIM_30 -> 30
        DIM_CUSTOM -> snapshot.customDimensionDays.coerceAtLeast(1)
        else -> 1
    }

    private fun prefix(trackId: String): String {
        // A new AuthStore is created on every call. A null or blank user id maps to "guest".
        val userKey = AuthStore(appContext).getUserId()?.takeIf { it.isNotBlank() } ?: "guest"
        return "${userKey}_$trackId"
    }

    companion object {
        private const val PREFS_NAME = "assistant_change_trend"
        private val ZONE = ZoneId.of("Asia/Shanghai")
        private val ISO = DateTimeFormatter.ISO_LOCAL_DATE

        const val RANGE_LAST_100 = "last_100"
        const val RANGE_LAST_7 = "last_7"
        const val RANGE_LAST_15 = "last_15"
        const val RANGE_LAST_30 = "last_30"
        const val RANGE_THIS_WEEK = "this_week"
        const val RANGE_THIS_MONTH = "this_month"
        const val RANGE_CUSTOM = "custom"

        const val DIM_1 = "d1"
        const val DIM_3 = "d3"
        const val DIM_7 = "d7"
        const val DIM_10 = "d10"
        const val DIM_15 = "d15"
        const val DIM_30 = "d30"
        const val DIM_CUSTOM = "d_custom"

        /**
         * Each pair maps a stored key to its Chinese label, in the order listed here.
         */
        val RANGE_OPTIONS: List<Pair<String, String>> = listOf(
            RANGE_LAST_100 to "近100天",
            RANGE_LAST_30 to "近30天",
            RANGE_THIS_MONTH to "本月",
            RANGE_LAST_15 to "近15天",
            RANGE_LAST_7 to "近7天",
            RANGE_THIS_WEEK to "本周",
            RANGE_CUSTOM to "自定义",
        )

        val DIMENSION_OPTIONS: List<Pair<String, String>> = listOf(
            DIM_1 to "1天",
            DIM_3 to "3天",
            DIM_7 to "7天",
            DIM_10 to "10天",
            DIM_15 to "15天",
            DIM_30 to "30天",
            DIM_CUSTOM to "自定义",
        )

        fun parseDate(raw: String?): LocalDate? {
            if (raw.isNullOrBlank()) return null
            // Only the first 10 characters are parsed, so a longer date-time string still yields
            // its date part. Any parse failure returns null instead of throwing.
            return runCatching { LocalDate.parse(raw.trim().take(10), ISO) }.getOrNull()
        }

        fun formatDate(date: LocalDate): String = date.format(ISO)
    }
}
