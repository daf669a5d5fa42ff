/*
 * Unit checks under Robolectric for the pure rules behind the trading screens: a log item's change
 * amount and percent, parsing of stored view modes and optional numbers, and how strategy text
 * splits into lines. They also cover TradingUiStore, whose settings are read back by a new store
 * instance, are kept apart per signed-in user, and fall back to null for a batch log that is
 * absent, unparseable or has a zero time.
 */
package com.tordabex.app.ui.trading

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.TradingListViewMode
import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.PriceBatchUpdateLog
import com.tordabex.app.data.model.PriceBatchUpdateLogItem
import com.tordabex.app.domain.parseOptionalDouble
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the price log, the strategy pages and the view settings. */
@RunWith(RobolectricTestRunner::class)
class TradingRulesTest {
    @Test
    fun priceChangeAndPercent() {
        // 12.5 − 10 = 2.5, and 2.5 / 10 × 100 = 25%.
        val item = PriceBatchUpdateLogItem(beforePrice = 10.0, afterPrice = 12.5)
        assertEquals(2.5, item.changeAmount!!, 1e-9)
        assertEquals(25.0, item.changePercent!!, 1e-9)
        val fromZero = PriceBatchUpdateLogItem(beforePrice = 0.0, afterPrice = 3.0)
        assertEquals(3.0, fromZero.changeAmount!!, 1e-9)
        // With a before price of 0 there is nothing to divide by, so only the amount is given.
        assertNull(fromZero.changePercent)
        val failed = PriceBatchUpdateLogItem(beforePrice = 10.0, afterPrice = null, error = "x")
        assertNull(failed.changeAmount)
        assertNull(failed.changePercent)
    }

    @Test
    fun storedValuesParse() {
        assertEquals(TradingListViewMode.COMPACT, TradingListViewMode.fromStored("COMPACT"))
        // Matching is case-sensitive, and any other value, including null, falls back to NORMAL.
        assertEquals(TradingListViewMode.NORMAL, TradingListViewMode.fromStored("compact"))
        assertEquals(TradingListViewMode.NORMAL, TradingListViewMode.fromStored(null))
        assertEquals(12.5, parseOptionalDouble(" 12.5 ")!!, 0.0)
        assertNull(parseOptionalDouble("  "))
        // Surrounding spaces are trimmed, but a comma decimal is not accepted.
        assertNull(parseOptionalDouble("12,5"))
    }

    @Test
    fun strategyLines() {
        // Blank lines are dropped and text is trimmed. A number followed by ".", "、" or ")" starts
        // a numbered line. Only a line ending in a colon becomes a section, so a colon in the
        // middle of a line keeps it plain.
        val lines = parseStrategyLines("买入纪律：\n\n1. 只买指数   \n2、分批\n 3) 不追高\n注意: 空仓也是仓位\n  留足现金")
        assertEquals(
            listOf(
                StrategyLine.Section("买入纪律"),
                StrategyLine.Numbered("1", "只买指数"),
                StrategyLine.Numbered("2", "分批"),
                StrategyLine.Numbered("3", "不追高"),
                StrategyLine.Plain("注意: 空仓也是仓位"),
                StrategyLine.Plain("留足现金"),
            ),
            lines,
        )
        assertTrue(parseStrategyLines(null).isEmpty())
    }

    @Test
    fun viewSettingsAreKeptPerUser() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Settings below belong to user "1".
        AuthStore(app).saveSession("t1", "1", "one")
        TradingUiStore(app).apply {
            setListViewMode(TradingListViewMode.COMPACT)
            setCardCollapsed("s1", true)
            setAutoUpdateDisabled("s1", true)
            setSelectedGroupId("g1")
        }
        // A new store (as after a restart) reads them back.
        TradingUiStore(app).apply {
            assertEquals(TradingListViewMode.COMPACT, listViewMode())
            assertTrue(isCardCollapsed("s1"))
            assertTrue(isAutoUpdateDisabled("s1"))
            assertEquals("g1", selectedGroupId())
            // Passing null clears the stored group.
            setSelectedGroupId(null)
            assertNull(selectedGroupId())
            setAutoUpdateDisabled("s1", false)
            assertFalse(isAutoUpdateDisabled("s1"))
        }
        // After switching to user "2", the store shows defaults again, not user 1's choices.
        AuthStore(app).saveSession("t2", "2", "two")
        TradingUiStore(app).apply {
            assertEquals(TradingListViewMode.NORMAL, listViewMode())
            assertFalse(isCardCollapsed("s1"))
        }
    }

    @Test
    fun lastPriceBatchLogFallsBackToNull() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val store = TradingUiStore(app)
        assertNull(store.lastPriceBatchLog())
        val prefs = app.getSharedPreferences("assistant_trading_ui", 0)
        // No session is saved in this test, so the store reads the "_guest" key. Text that does
        // not parse gives null instead of an error.
        prefs.edit().putString("last_price_batch_log_guest", "not json").commit()
        assertNull(store.lastPriceBatchLog())
        // A log with updatedAtMillis of 0 reads back as no log.
        store.saveLastPriceBatchLog(PriceBatchUpdateLog(0L, listOf(PriceBatchUpdateLogItem(code = "A"))))
        assertNull(store.lastPriceBatchLog())
        val log = PriceBatchUpdateLog(1_700_000_000_000L, listOf(PriceBatchUpdateLogItem(code = "A", beforePrice = 1.0, afterPrice = 2.0)))
        store.saveLastPriceBatchLog(log)
        assertEquals(log, store.lastPriceBatchLog())
    }
}
