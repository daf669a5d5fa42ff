/*
 * Tests the plain rules the change pages use. These are multi-select encoding, number formatting,
 * normal-range checks, delta and date text, trend ranges with their stored choices, and image role
 * fallback. Robolectric is needed only because ChangeTrendPrefs takes a context.
 */
package com.tordabex.app.ui.change

import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.ChangeTrendPrefs.Companion as P
import com.tordabex.app.data.media.MediaImageRole
import com.tordabex.app.data.media.MediaImageUrls
import com.tordabex.app.domain.ChangeFormatters as F
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the change pages rest on: value parsing and formatting, ranges, trend ranges, image roles. */
@RunWith(RobolectricTestRunner::class)
class ChangeRulesTest {
    @Test
    fun multiSelectValuesRoundTripAndPlainListsSplit() {
        // Encoding trims, drops blanks and duplicates: [" a", "b", "a", ""] decodes to [a, b].
        val encoded = F.encodeMultiSelectValues(listOf(" a", "b", "a", ""))
        assertEquals(listOf("a", "b"), F.parseMultiSelectValues(encoded))
        // A plain comma list also parses, and a single value gives a one-item list.
        assertEquals(listOf("a", "b"), F.parseMultiSelectValues("a,b"))
        assertEquals(listOf("x"), F.parseMultiSelectValues("x"))
        assertEquals(emptyList<String>(), F.parseMultiSelectValues(" "))
        // A list with nothing but blanks encodes to null.
        assertNull(F.encodeMultiSelectValues(listOf(" ")))
    }

    @Test
    fun formatNumberPicksDecimalPlaces() {
        // Whole numbers show no decimals, 1.234 keeps two places and 1234.6 rounds to 1235.
        assertEquals("60", F.formatNumber(60.0))
        assertEquals("57.5", F.formatNumber(57.5))
        assertEquals("1.23", F.formatNumber(1.234))
        assertEquals("1235", F.formatNumber(1234.6))
    }

    @Test
    fun outsideNormalRangeWithOneOrBothBounds() {
        // With both bounds, values below min or above max are outside, while a value equal to max
        // is not.
        assertTrue(F.isOutsideNormalRange(11.0, 1.0, 10.0))
        assertTrue(F.isOutsideNormalRange(0.5, 1.0, 10.0))
        assertFalse(F.isOutsideNormalRange(10.0, 1.0, 10.0))
        assertTrue(F.isOutsideNormalRange(1.0, 1.0, null))
        assertFalse(F.isOutsideNormalRange(2.0, 1.0, null))
        assertTrue(F.isOutsideNormalRange(10.0, null, 10.0))
        // A null value, or no bounds at all, is never outside.
        assertFalse(F.isOutsideNormalRange(null, 1.0, 2.0))
        assertFalse(F.isOutsideNormalRange(5.0, null, null))
    }

    @Test
    fun deltaAndDatesAreFormatted() {
        // No delta gives no text.
        assertNull(F.formatDelta30d(null, "kg"))
        assertTrue(F.formatDelta30d(-2.5, "kg")!!.endsWith("2.5 kg"))
        // A null date gives an empty string; text that does not parse is returned unchanged.
        assertEquals("", F.formatDate(null))
        assertEquals("bad", F.formatDate("bad"))
        assertTrue(F.formatDate("2001-02-03").contains("2001"))
        // 01:05 UTC is shown as 09:05, eight hours ahead.
        assertTrue(F.formatRecordDateTime("2001-02-03", "2001-02-03T01:05:00Z").endsWith(" 09:05"))
    }

    @Test
    fun trendRangesResolve() {
        val prefs = ChangeTrendPrefs(ApplicationProvider.getApplicationContext())
        // Fixed date so week and month starts are known.
        val today = LocalDate.of(2026, 12, 16) // a Wednesday
        fun r(key: String, from: String? = null, to: String? = null) =
            prefs.resolveRange(ChangeTrendPrefs.Snapshot(rangeKey = key, customFrom = from, customTo = to), today)
        // The last 100 days count today, so they start 99 days back.
        assertEquals(today.minusDays(99) to today, r(P.RANGE_LAST_100))
        assertEquals(today.minusDays(6) to today, r(P.RANGE_LAST_7))
        assertEquals(today.minusDays(14) to today, r(P.RANGE_LAST_15))
        assertEquals(today.minusDays(29) to today, r(P.RANGE_LAST_30))
        // This week starts on Monday 14 December.
        assertEquals(LocalDate.of(2026, 12, 14) to today, r(P.RANGE_THIS_WEEK))
        assertEquals(LocalDate.of(2026, 12, 1) to today, r(P.RANGE_THIS_MONTH))
        // Custom dates given in reverse order are swapped.
        assertEquals(LocalDate.of(2026, 1, 1) to LocalDate.of(2026, 2, 1), r(P.RANGE_CUSTOM, "2026-02-01", "2026-01-01"))
        // An unparsable custom start falls back to the last 100 days.
        assertEquals(today.minusDays(99) to today, r(P.RANGE_CUSTOM, "x"))
        // Choices are stored per track id.
        prefs.save("t1", ChangeTrendPrefs.Snapshot(rangeKey = P.RANGE_LAST_7, dimensionKey = P.DIM_7))
        assertEquals(P.RANGE_LAST_7, prefs.load("t1").rangeKey)
        // The 7-day dimension resolves to 7 days.
        assertEquals(7, prefs.resolveDimensionDays(prefs.load("t1")))
        // A track with nothing saved loads the last-100-days default.
        assertEquals(P.RANGE_LAST_100, prefs.load("t2").rangeKey)
    }

    @Test
    fun imageRolesFallBack() {
        // A blank preview counts as missing.
        val u = MediaImageUrls("m", small = "s", preview = " ", original = "o")
        assertEquals("s", u.forRole(MediaImageRole.SMALL))
        // Preview falls back to the original.
        assertEquals("o", u.forRole(MediaImageRole.PREVIEW))
        // A missing original falls back to small.
        assertEquals("s", MediaImageUrls(small = "s").forRole(MediaImageRole.ORIGINAL))
    }
}
