/*
 * Compose UI tests that open the trading screen under Robolectric and check hand-set and fetched
 * prices, the batch price update and its log, the overall strategy, per-symbol remarks, and the
 * view settings that survive a restart. seed() fills `data` with a group, two symbols and one
 * trade record before open() is called. quotes() writes a temporary table and serves it through
 * QuoteStandIn, and stopQuotes() stops that server and deletes the file after each test. Each test
 * checks both what the screen shows and the values stored in `data` or TradingUiStore.
 */
package com.tordabex.app.ui.trading

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.tordabex.app.data.TradingListViewMode
import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.stub.QuoteStandIn
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The trading jobs (prices and quotes, the batch update and its log, strategies, remarks, view
 * settings), each from MainActivity on the stand-ins; the quote stand-in is reached at the fetcher's own host.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TradingPriceJobsTest : TradingJobsBase() {
    /**
     * Each test instance gets its own file, and the tests write one symbol per line as code, price
     * and name. Rewriting the file between fetches changes what the next fetch returns.
     */
    private val table = File.createTempFile("quotes", ".txt")
    /**
     * Stays null in tests that never call quotes(), so stopQuotes has nothing to stop there.
     */
    private var quotes: QuoteStandIn? = null

    @After
    fun stopQuotes() {
        quotes?.stop()
        table.delete()
    }

    /**
     * Every test that needs quotes calls this before open(), so the table already exists when the
     * screen first fetches.
     */
    private fun quotes(lines: String) {
        table.writeText(lines)
        quotes = QuoteStandIn(table).start()
    }

    /**
     * A1 starts at 6.5 with a high of 8.0, and B2 has no price and belongs to group ga (成长). The
     * buy record of 10 at 5.0, costing 50, is what the market value and profit checks below are
     * worked from.
     */
    private fun seed() {
        data.groups += TradingGroup("ga", "成长", 0)
        data.symbols += TradingSymbol("sa", "A1", "甲标的", 0, recentPrice = 6.5, historicalHighPrice = 8.0, createdAt = "", updatedAt = "")
        data.symbols += TradingSymbol("sb", "B2", "乙标的", 1, groupIds = listOf("ga"), createdAt = "", updatedAt = "")
        data.records += TradeRecord("ra", "sa", "buy", "2024-01-01T00:00:00Z", 5.0, 10.0, 50.0, "估值偏低", createdAt = "", updatedAt = "")
    }

    /**
     * Several matching nodes can be on screen at once, and this takes the last one in the
     * semantics tree. With no match the index is -1 and the lookup fails.
     */
    private fun last(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).let { it[it.fetchSemanticsNodes().size - 1] }

    /**
     * Waits for the dialog's 重新获取 action before replacing the field's text. After saving, it waits
     * until the dialog is gone, so the next step sees the saved price.
     */
    private fun setPrice(price: String) {
        onCard("A1 · 甲标的", "改价")
        main.waitForText("更新最近价格 · 甲标的")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("重新获取") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        field("最近价格").performTextReplacement(price)
        compose.onNodeWithText("保存").performClick()
        gone("更新最近价格 · 甲标的")
    }

    /** On the default screen: an AlertDialog holding a text field never settles on the tall one under Robolectric. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun recentPriceByHandRaisesTheHighOnlyWhenBeaten() {
        seed()
        open()
        // 7 is below the high of 8.0, so only the recent price may change.
        setPrice("7")
        compose.waitUntil(10_000) { data.symbols[0].recentPrice == 7.0 }
        assertEquals(8.0, data.symbols[0].historicalHighPrice!!, 0.0)
        scrollTo("A1 · 甲标的")
        // Market value at the new price: 10 × 7 = 70.
        compose.waitUntil(10_000) { after(list("A1 · 甲标的"), "A1 · 甲标的", "持仓市值") == "70" }
        // Profit against the 50 paid: 70 − 50 = +20.
        compose.onNode(hasText("A1 · 甲标的") and hasText("+20")).assertExists()

        // 9 beats the high of 8.0, so the high moves up with it.
        setPrice("9")
        compose.waitUntil(10_000) { data.symbols[0].recentPrice == 9.0 }
        assertEquals(9.0, data.symbols[0].historicalHighPrice!!, 0.0)
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun quoteFetchedIntoThePriceFieldAndFetchedAgain() {
        seed()
        // Only A1 is quoted.
        quotes("A1 7.25 甲标的\n")
        open()
        onCard("A1 · 甲标的", "改价")
        // Opening the dialog fills the price field with the fetched 7.25.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("7.25")).fetchSemanticsNodes().isNotEmpty() }
        // The table is changed after the first fetch, so the 7.5 shown next can only come from the
        // re-fetch.
        table.writeText("A1 7.5 甲标的\n")
        compose.onNodeWithText("重新获取").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("7.5")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(10_000) { data.symbols[0].recentPrice == 7.5 }
    }

    @Test
    fun batchUpdateCountsUpdatedFailedSkippedThenItsLogShowsTheRun() {
        seed()
        // C3 has a price of 2.0 but auto-update turned off, so the run must skip it and leave 2.0
        // in place. With A1 quoted and B2 missing from the table, the run should give one symbol
        // updated, one failed and one skipped.
        data.symbols += TradingSymbol("sc", "C3", "丙标的", 2, recentPrice = 2.0, createdAt = "", updatedAt = "")
        TradingUiStore(main.app).setAutoUpdateDisabled("sc", true)
        quotes("A1 7.25 甲标的\n")
        open()
        compose.onNodeWithText("一键更新所有价格").performClick()
        // the countdown between symbols runs on the main looper's clock
        compose.waitUntil(20_000) {
            // Each poll moves the paused main looper 200 ms ahead. Without this the countdown
            // never runs out and the summary never appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            compose.onAllNodesWithText("已更新 1 个，失败 1 个，跳过 1 个").fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(listOf(7.25, null, 2.0), data.symbols.map { it.recentPrice })
        // 7.25 does not beat 8.0, so the high is kept.
        assertEquals(8.0, data.symbols[0].historicalHighPrice!!, 0.0)
        compose.waitUntil(10_000) { after(mainList, "A1 · 甲标的", "最近价格") == "7.25" }
        val log = TradingUiStore(main.app).lastPriceBatchLog()!!
        assertEquals(listOf(6.5, null, 2.0), log.items.map { it.beforePrice })
        assertEquals(listOf(7.25, null, 2.0), log.items.map { it.afterPrice })
        assertEquals("未找到代码 B2 的行情", log.items[1].error)
        assertTrue(log.items[2].skipped)

        // the price log: each symbol's price before and after, its change and percent, and when the run was
        compose.onNodeWithText("更新日志").performClick()
        main.waitForText("价格更新日志")
        // The header uses the device's default time zone for the log's time. Worked change for A1:
        // 7.25 − 6.5 = 0.75, and 0.75 / 6.5 = 11.538…%, shown as +11.54%. The failed B2 row shows
        // its error and a dash in each column. The skipped C3 row shows 2 to 2 with a change of 0
        // and 0%.
        assertEquals(listOf("更新于 " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(log.updatedAtMillis)),
            "标的", "更新前", "更新后", "涨跌", "涨跌幅", "甲标的", "A1", "6.5", "7.25", "+0.75", "+11.54%",
            "乙标的", "B2", "未找到代码 B2 的行情", "-", "-", "-", "-", "丙标的", "C3", "已跳过", "2", "2", "0", "0%"),
            texts(list("涨跌幅")))
    }

    @Test
    fun overallStrategyViewedEditedAndCleared() {
        open()
        compose.onNodeWithText("暂无总交易策略，点击查看").performClick()
        main.waitForText("暂无总交易策略，点击右上角编辑")
        compose.onNodeWithText("编辑").performClick()
        main.waitForText("编辑总交易策略")
        // By the placeholder's rules, the colon-ended line becomes a section, "1." starts a
        // numbered line, and the last line is plain.
        field("每行一条；以数字加点开头为编号，以冒号结尾为小节").performTextReplacement("买入纪律：\n1. 只买指数\n留足现金")
        compose.onNodeWithText("保存").performClick()
        gone("编辑总交易策略")
        // The numbered line renders its number and its text as separate pieces, so each is waited
        // for on its own.
        listOf("买入纪律", "1.", "只买指数", "留足现金").forEach { main.waitForText(it) }
        assertEquals("买入纪律：\n1. 只买指数\n留足现金", data.overallStrategy)

        compose.onNodeWithText("编辑").performClick()
        main.waitForText("编辑总交易策略")
        // Saving empty text clears the strategy to null rather than storing "".
        field("每行一条；以数字加点开头为编号，以冒号结尾为小节").performTextReplacement("")
        compose.onNodeWithText("保存").performClick()
        main.waitForText("暂无总交易策略，点击右上角编辑")
        assertNull(data.overallStrategy)
    }

    @Test
    fun strategyRemarkViewedEditedAndCleared() {
        seed()
        open()
        onCard("A1 · 甲标的", "记录")
        main.waitForText("剩余买入均价")
        compose.onNode(hasText("策略备注") and hasClickAction()).performClick()
        main.waitForText("暂无策略备注，点击右上角编辑")
        // The page and the remark view can both offer a clickable 编辑, so last() picks the one from
        // the remark view that is showing.
        last(hasText("编辑") and hasClickAction()).performClick()
        main.waitForText("编辑策略备注 · 甲标的")
        field("策略备注").performTextReplacement("跌破 3 加仓")
        compose.onNodeWithText("保存").performClick()
        gone("编辑策略备注 · 甲标的")
        main.waitForText("策略备注 · 甲标的")
        compose.waitUntil(10_000) { data.symbols[0].strategyRemark == "跌破 3 加仓" }

        last(hasText("编辑") and hasClickAction()).performClick()
        main.waitForText("编辑策略备注 · 甲标的")
        // As with the overall strategy, an empty remark is stored as null.
        field("策略备注").performTextReplacement("")
        compose.onNodeWithText("保存").performClick()
        main.waitForText("暂无策略备注，点击右上角编辑")
        compose.waitUntil(10_000) { data.symbols[0].strategyRemark == null }
    }

    @Test
    fun viewSettingsHoldOverARestart() {
        seed()
        open()
        // B2's card collapsed, the group chosen, A1's auto-update turned off on the manage page
        scrollTo("B2 · 乙标的")
        // Clicking B2's header inside the main list collapses its card.
        compose.onNode(hasText("B2 · 乙标的") and hasClickAction() and hasAnyAncestor(mainList)).performClick()
        // Picking 成长 filters the list to group ga, which hides A1.
        compose.onNodeWithText("成长").performClick()
        gone("A1 · 甲标的")
        compose.onNodeWithText("管理").performClick()
        main.waitForText("标的管理")
        // Per the comment above, the first toggle is A1's auto-update; the check after the restart
        // relies on that order.
        compose.onAllNodes(isToggleable())[0].performClick()
        main.back()
        gone("标的管理")

        // Closing the scenario and opening again acts as a restart, so everything checked after
        // this must come from saved settings.
        main.scenario!!.close()
        open()
        scrollTo("B2 · 乙标的")
        compose.onNodeWithText("A1 · 甲标的").assertDoesNotExist()
        compose.onNode(hasText("成长") and hasAnyAncestor(mainList)).assertIsSelected()
        // A1 is filtered out and B2's card is collapsed, so no 改价 action should be visible.
        compose.onNodeWithText("改价").assertDoesNotExist()
        compose.onNodeWithText("管理").performClick()
        main.waitForText("标的管理")
        compose.onAllNodes(isToggleable())[0].assertIsOff()
        compose.onNodeWithText("紧凑视图").performClick()
        main.scenario!!.close()
        // The store is read after the scenario closes, so the choice was saved right away.
        assertEquals(TradingListViewMode.COMPACT, TradingUiStore(main.app).listViewMode())
    }
}
