/*
 * Turns stored item values, numbers, normal ranges, deltas and timestamps into display strings,
 * and encodes and decodes multi-select values as JSON arrays. Number text passes through
 * formatNumber, so value, range, delta and text displays share one rounding rule of 0, 1 or 2
 * decimals. Dates and times are shown in the Asia/Shanghai zone. Malformed input is returned as-is
 * or dropped rather than thrown.
 */
package com.tordabex.app.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToLong
import org.json.JSONArray

object ChangeFormatters {

    /**
     * Known item types map to fixed labels; any other type string is returned unchanged.
     */
    fun itemTypeLabel(itemType: String): String = when (itemType) {
        "number" -> ""
        "select" -> ""
        "multi_select" -> ""
        "image" -> ""
        "text_line" -> ""
        "text" -> ""
        else -> itemType
    }

    fun isTextItemType(itemType: String?): Boolean =
        itemType == "text" || itemType == "text_line"

    fun isSelectItemType(itemType: String?): Boolean =
        itemType == "select" || itemType == "multi_select"

    fun isTextLikeItemType(itemType: String?): Boolean =
        isTextItemType(itemType) || isSelectItemType(itemType)

    /** Parse select / multi-select values from a JSON array, falling back to delimited text. */
    fun parseMultiSelectValues(raw: String?): List<String> {
        val text = raw?.trim().orEmpty()
        if (text.isEmpty()) return emptyList()
        // A leading bracket is tried as a JSON array with blank elements dropped, e.g. ["a", " ",
        // "b"] gives a and b.
        if (text.startsWith("[")) {
            return runCatching {
                val array = JSONArray(text)
                buildList {
                    for (index in 0 until array.length()) {
                        array.optString(index)?.trim()
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { add(it) }
                    }
                }
            }.getOrNull()
                ?: text.trim().split(',', '\u3001').map { it.trim() }.filter { it.isNotEmpty() }
        }
        // Plain text splits on ASCII commas and the ideographic comma U+3001, e.g. "a, b,,c" gives
        // a, b and c.
        return text.split(',', '\u3001').map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** Encode selected values as a JSON array string. */
    fun encodeMultiSelectValues(values: List<String>): String? {
        // Trimming runs before distinct, so " a" and "a" collapse to one entry, keeping first-seen
        // order.
        val cleaned = values.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (cleaned.isEmpty()) return null
        return JSONArray().apply { cleaned.forEach { put(it) } }.toString()
    }

    fun formatSelectDisplay(itemType: String?, textValue: String?): String {
        val text = textValue?.trim().orEmpty()
        if (text.isEmpty()) return ""
        // Only multi_select text is decoded; select and other types show the trimmed stored text.
        return if (itemType == "multi_select") {
            parseMultiSelectValues(text).joinToString("")
        } else {
            text
        }
    }

    /**
     * Non-blank text wins over the number; with neither, the result is empty.
     */
    fun displayTextContent(textValue: String?, numberValue: Double?, unit: String? = null): String =
        textValue?.takeUnless { it.isBlank() }
            ?: (numberValue?.let { formatValue(it, unit) } ?: "")

    /** Auto-select decimal places: integers → 0, one decimal → 1, else → 2 */
    fun formatNumber(value: Double): String {
        // Places come from the unrounded value, so 2.999 gets 2 places and prints 3.00, while
        // 1234.56 gets 0 and prints 1235.
        val places = autoDecimalPlaces(value)
        val factor = 10.0.pow(places)
        val rounded = (value * factor).roundToLong() / factor
        return if (places == 0) {
            rounded.toLong().toString()
        } else {
            String.format(Locale.US, "%.${places}f", rounded)
        }
    }

    private fun autoDecimalPlaces(value: Double): Int {
        val abs = abs(value)
        return when {
            abs >= 1000 -> 0
            floor(abs) == abs -> 0
            // Example: 2.5 times 10 is whole, so one place; 3.14159 falls through to two.
            abs * 10 == floor(abs * 10) -> 1
            else -> 2
        }
    }

    fun formatValue(value: Double?, unit: String?): String {
        if (value == null) return ""
        val numberText = formatNumber(value)
        val u = unit ?: ""
        return when {
            u.isEmpty() -> "$numberText"
            u.isBlank() -> numberText
            else -> "$numberText $u"
        }
    }

    /**
     * Each present bound goes through formatNumber; with neither bound there is no range text.
     */
    fun formatNormalRange(normalMin: Double?, normalMax: Double?): String? = when {
        normalMin != null && normalMax != null -> "${formatNumber(normalMin)}-${formatNumber(normalMax)})"
        normalMin != null -> "${formatNumber(normalMin)})"
        normalMax != null -> "${formatNumber(normalMax)})"
        else -> null
    }

    /**
     * With both bounds the range is inclusive; with one bound, equality counts as outside, e.g.
     * min 3.5 and value 3.5 gives true.
     */
    fun isOutsideNormalRange(value: Double?, normalMin: Double?, normalMax: Double?): Boolean {
        if (value == null) return false
        return when {
            normalMin != null && normalMax != null -> value < normalMin || value > normalMax
            normalMin != null -> value <= normalMin
            normalMax != null -> value >= normalMax
            else -> false
        }
    }

    /** Arrow vs configured normal range; null when the value is within it. */
    fun normalRangeDeviationArrow(
        value: Double?,
        normalMin: Double?,
        normalMax: Double?,
    ): String? {
        if (value == null) return null
        return when {
            normalMin != null && normalMax != null -> when {
                value > normalMax -> ""
                value < normalMin -> ""
                else -> null
            }
            // One-sided checks match isOutsideNormalRange, so an arrow appears exactly when that
            // method reports outside.
            normalMin != null -> if (value <= normalMin) "" else null
            normalMax != null -> if (value >= normalMax) "" else null
            else -> null
        }
    }

    fun formatDelta30d(delta: Double?, unit: String?): String? {
        if (delta == null) return null
        // The sign comes from the delta's direction and the number from its absolute value, so
        // formatNumber never prints a minus.
        val sign = when {
            delta > 0 -> ""
            delta < 0 -> ""
            else -> ""
        }
        val absText = formatNumber(abs(delta))
        val u = unit ?: ""
        val valueText = when {
            u.isEmpty() -> absText
            u.isBlank() -> absText
            else -> "$absText $u"
        }
        return "$sign$valueText"
    }

    fun formatDate(date: String?): String {
        if (date.isNullOrBlank()) return ""
        val parts = date.split("-")
        // Anything not made of three dash-separated integers is returned unchanged.
        if (parts.size != 3) return date
        val year = parts[0].toIntOrNull() ?: return date
        val month = parts[1].toIntOrNull() ?: return date
        val day = parts[2].toIntOrNull() ?: return date
        // Month and day are parsed as integers, so leading zeros are dropped; the year is left out
        // only when it equals the current year in Asia/Shanghai.
        val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))
        return if (year == today.year) {
            "${month}${day}"
        } else {
            "${year}${month}${day}"
        }
    }

    /** Date plus creation time (update time only if creation time is missing). */
    fun formatRecordDateTime(
        recordDate: String?,
        createdAt: String? = null,
        updatedAt: String? = null,
        showTimeOfDay: Boolean = true,
    ): String {
        val datePart = formatDate(recordDate)
        if (!showTimeOfDay) return datePart
        // updatedAt is used when createdAt is missing or fails to parse.
        val timePart = formatHourMinute(createdAt) ?: formatHourMinute(updatedAt)
        return when {
            timePart == null -> datePart
            datePart.isBlank() -> timePart
            else -> "$datePart $timePart"
        }
    }

    private fun formatHourMinute(iso: String?): String? {
        if (iso.isNullOrBlank()) return null
        return try {
            // Instant.parse needs an ISO-8601 instant with an offset such as a trailing Z;
            // Asia/Shanghai is UTC+8, so 00:30Z shows as 08:30, and any parse failure yields null.
            val zoned = Instant.parse(iso.trim())
                .atZone(ZoneId.of("Asia/Shanghai"))
            String.format(Locale.US, "%02d:%02d", zoned.hour, zoned.minute)
        } catch (e: Exception) {
            null
        }
    }
}
