package com.tordabex.app.ui.trading

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.MarketQuote
import com.tordabex.app.data.quote.MarketQuoteFetcher
import com.tordabex.stub.QuoteStandIn
import com.tordabex.app.data.model.CreateTradeRecordRequest
import com.tordabex.app.data.model.CreateTradingSymbolRequest
import com.tordabex.app.data.model.SellTradeActionRequest
import com.tordabex.app.data.model.UpdateTradeRecordRequest
import com.tordabex.app.data.model.UpdateTradingSymbolRequest
import com.tordabex.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The trading jobs through the view model against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class TradingViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var vm: TradingViewModel

    @Before
    fun setUp() {
        backend = startBackend()
        val user = backend.createUser("t")
        val app = ApplicationProvider.getApplicationContext<Application>()
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
        // ApiClient keeps one client per process; each test has a new application and token.
        ApiClient.reset(app)
        vm = TradingViewModel(app)
    }

    @After
    fun tearDown() = backend.stop()

    companion object {
        /** The fixed port may still be held by another test run on this machine for a while. */
        fun startBackend(): StubBackend {
            val end = System.currentTimeMillis() + 120_000
            while (true) {
                try {
                    return StubBackend().start()
                } catch (e: java.net.BindException) {
                    if (System.currentTimeMillis() > end) throw e
                    Thread.sleep(200)
                }
            }
        }
    }

    private val state get() = vm.uiState.value

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Advances the main looper's clock too, so the batch's countdown passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Runs one view model call with a reply, then waits for the reload that follows it. */
    private fun reply(call: ((String) -> Unit) -> Unit): String {
        var msg: String? = null
        call { msg = it }
        waitFor("reply") { msg != null }
        loaded()
        return msg!!
    }

    private fun loaded() {
        var done = false
        vm.load { done = true }
        waitFor("load") { done }
    }

    private fun addSymbol(code: String, name: String = "N$code", price: Double? = null): String {
        assertEquals("标的已添加", reply { vm.createSymbol(CreateTradingSymbolRequest(code, name, recentPrice = price), it) })
        return state.data!!.symbols.first { it.code == code }.id
    }

    private fun buy(symbolId: String, price: Double, qty: Double, at: String) =
        reply { vm.createRecord(CreateTradeRecordRequest(symbolId, "buy", at, price, qty, "估值偏低"), it) }

    @Test
    fun openLoadsSymbolsWithHoldingAndKeepsSelection() {
        val a = addSymbol("A", price = 6.0)
        val b = addSymbol("B")
        buy(a, 5.0, 10.0, "2024-01-01T00:00:00Z")
        vm.selectSymbol(b)
        loaded()
        assertEquals(false, state.loading)
        assertNull(state.error)
        assertEquals(b, state.selectedSymbolId)
        val sa = state.data!!.symbols.first { it.id == a }
        assertEquals(10.0, sa.quantity!!, 0.0)
        assertEquals(50.0, sa.holdingPrincipal!!, 0.0)
        assertEquals(60.0, sa.currentMarketValue!!, 0.0)
        assertEquals(listOf("A", "B"), state.data!!.symbols.map { it.code })
        assertTrue(state.data!!.buyReasons.isNotEmpty() && state.data!!.sellReasons.isNotEmpty())
    }

    @Test
    fun loadFailureShowsError() {
        backend.stop()
        loaded()
        assertEquals(false, state.loading)
        assertTrue(state.error!!.isNotBlank())
    }

    @Test
    fun symbolsAddEditReorderDelete() {
        assertEquals("请填写代码和名称", reply { vm.createSymbol(CreateTradingSymbolRequest(" ", "x"), it) })
        val a = addSymbol("A")
        val b = addSymbol("B")
        val c = addSymbol("C")
        assertEquals("标的已更新", reply { vm.updateSymbol(a, UpdateTradingSymbolRequest(name = "甲", buyThreshold = 4.0), it) })
        assertEquals("甲", state.data!!.symbols.first { it.id == a }.name)
        assertEquals(4.0, state.data!!.symbols.first { it.id == a }.buyThreshold!!, 0.0)

        assertEquals("排序已更新", reply { vm.reorderSymbols(listOf(c, a, b), it) })
        assertEquals(listOf(c, a, b), state.data!!.symbols.map { it.id })

        buy(a, 5.0, 1.0, "2024-01-01T00:00:00Z")
        assertEquals("标的已删除", reply { vm.deleteSymbol(a, it) })
        assertEquals(listOf(c, b), state.data!!.symbols.map { it.id })
        assertTrue(state.data!!.records.none { it.symbolId == a })
    }

    @Test
    fun groupsCreateRenameReorderAssignDelete() {
        assertEquals("分组已添加", reply { vm.createGroup("科技", it) })
        assertEquals("分组已添加", reply { vm.createGroup("消费", it) })
        assertTrue(reply { vm.createGroup("  ", it) } != "分组已添加")
        val (g1, g2) = state.data!!.groups.map { it.id }
        assertEquals("分组已更新", reply { vm.updateGroup(g1, "硬科技", it) })
        assertEquals("硬科技", state.data!!.groups.first { it.id == g1 }.name)
        assertEquals("排序已更新", reply { vm.reorderGroups(listOf(g2, g1), it) })
        assertEquals(listOf(g2, g1), state.data!!.groups.map { it.id })

        val s = addSymbol("A")
        reply { vm.updateSymbol(s, UpdateTradingSymbolRequest(groupIds = listOf(g1, g2)), it) }
        assertEquals(listOf(g1, g2), state.data!!.symbols.single().groupIds)
        assertEquals("分组已删除", reply { vm.deleteGroup(g1, it) })
        assertEquals(listOf(g2), state.data!!.symbols.single().groupIds)
        reply { vm.updateSymbol(s, UpdateTradingSymbolRequest(groupIds = emptyList()), it) }
        assertEquals(emptyList<String>(), state.data!!.symbols.single().groupIds)
    }

    @Test
    fun recordsAddEditDeleteAndSell() {
        val s = addSymbol("A", price = 6.0)
        assertEquals("交易记录已添加", buy(s, 5.0, 10.0, "2024-01-01T00:00:00Z"))
        assertTrue(reply { vm.createRecord(CreateTradeRecordRequest(s, "buy", null, 0.0, 1.0, "x"), it) } != "交易记录已添加")
        val r = state.data!!.records.single()
        assertEquals(50.0, r.amount, 0.0)
        assertEquals("交易记录已更新", reply { vm.updateRecord(r.id, UpdateTradeRecordRequest(price = 4.0), it) })
        assertEquals(40.0, state.data!!.records.single().amount, 0.0)

        assertTrue(reply { vm.upsertSellAction(r.id, SellTradeActionRequest(7.0, 11.0), it) } != "卖出动作已保存")
        assertEquals("卖出动作已保存", reply { vm.upsertSellAction(r.id, SellTradeActionRequest(7.0, 4.0), it) })
        val sold = state.data!!.records.single()
        assertTrue(sold.hasSellAction)
        assertEquals(6.0, state.data!!.symbols.single().quantity!!, 0.0)
        assertEquals("卖出动作已清除", reply { vm.clearSellAction(r.id, it) })
        assertTrue(!state.data!!.records.single().hasSellAction)

        assertEquals("交易记录已删除", reply { vm.deleteRecord(r.id, it) })
        assertTrue(state.data!!.records.isEmpty())
    }

    @Test
    fun detailShowsMetricsAndRecordsNewestFirst() {
        val s = addSymbol("A", price = 6.0)
        addSymbol("B")
        buy(s, 5.0, 10.0, "2024-01-01T00:00:00Z")
        buy(s, 7.0, 10.0, "2024-02-01T00:00:00Z")
        vm.openDetail(s)
        assertTrue(state.detailVisible)
        assertEquals(s, vm.selectedSymbol()!!.id)
        assertEquals(listOf("2024-02-01T00:00:00Z", "2024-01-01T00:00:00Z"), vm.symbolRecords().map { it.tradedAt })
        val stats = vm.symbolStats()!!
        // 20 held at 6 = 120 against 120 paid
        assertEquals(0.0, stats.profitAmount!!, 1e-9)
        assertEquals(6.0, stats.avgBuyPrice!!, 1e-9)
        vm.closeDetail()
        assertTrue(!state.detailVisible)
    }

    private fun withQuotes(table: String, block: () -> Unit) {
        val file = File.createTempFile("quotes", ".txt").apply { writeText(table) }
        val quotes = QuoteStandIn(file, 0).start()
        val before = MarketQuoteFetcher.baseUrl
        MarketQuoteFetcher.baseUrl = quotes.baseUrl
        try {
            block()
        } finally {
            MarketQuoteFetcher.baseUrl = before
            quotes.stop()
            file.delete()
        }
    }

    @Test
    fun recentPriceByHandRaisesTheHighOnlyWhenBeaten() {
        val s = addSymbol("A")
        buy(s, 5.0, 10.0, "2024-01-01T00:00:00Z")
        assertEquals("最新价格已更新", reply { vm.updateRecentPrice(s, 10.0, it) })
        assertEquals(10.0, state.data!!.symbols.single().historicalHighPrice!!, 0.0)
        reply { vm.updateRecentPrice(s, 8.0, it) }
        val sym = state.data!!.symbols.single()
        assertEquals(8.0, sym.recentPrice!!, 0.0)
        assertEquals(10.0, sym.historicalHighPrice!!, 0.0)
        assertEquals(80.0, sym.currentMarketValue!!, 0.0)
        assertEquals(30.0, vm.symbolStats()!!.profitAmount!!, 1e-9)
        var msg: String? = null
        vm.updateRecentPrice(s, 0.0) { msg = it }
        assertEquals("请输入有效价格", msg)
    }

    @Test
    fun quoteOfOneSymbol() = withQuotes("600519 1520.5 贵州茅台\n") {
        var ok: Result<MarketQuote>? = null
        vm.fetchMarketQuote("600519") { ok = it }
        waitFor("quote") { ok != null }
        assertEquals(1520.5, ok!!.getOrThrow().price, 0.0)
        assertEquals("贵州茅台", ok!!.getOrThrow().name)
        var missing: Result<MarketQuote>? = null
        vm.fetchMarketQuote("999999") { missing = it }
        waitFor("quote") { missing != null }
        assertTrue(missing!!.exceptionOrNull()!!.message!!.contains("999999"))
    }

    @Test
    fun batchUpdateCountsUpdatedFailedSkippedAndKeepsItsLog() = withQuotes("510300 3.9 沪深300ETF\n") {
        val a = addSymbol("510300", price = 3.5)
        addSymbol("NOPE")
        val c = addSymbol("600000")
        reply { vm.updateRecentPrice(a, 4.2, it) }
        reply { vm.updateRecentPrice(a, 3.5, it) }
        TradingUiStore(vm.getApplication()).setAutoUpdateDisabled(c, true)
        var msg: String? = null
        vm.startBatchPriceUpdate { msg = it }
        waitFor("batch") { msg != null }
        assertEquals("已更新 1 个，失败 1 个，跳过 1 个", msg)
        waitFor("batch end") { !state.batchUpdating }
        loaded()
        val updated = state.data!!.symbols.first { it.id == a }
        assertEquals(3.9, updated.recentPrice!!, 0.0)
        // 3.9 does not beat the high of 4.2.
        assertEquals(4.2, updated.historicalHighPrice!!, 0.0)

        val log = TradingUiStore(vm.getApplication()).lastPriceBatchLog()!!
        assertEquals(log, state.lastPriceBatchLog)
        assertEquals(listOf("510300", "NOPE", "600000"), log.items.map { it.code })
        assertEquals(3.5, log.items[0].beforePrice!!, 0.0)
        assertEquals(3.9, log.items[0].afterPrice!!, 0.0)
        assertTrue(log.items[1].error!!.contains("NOPE"))
        assertTrue(log.items[2].skipped)
        vm.openPriceLog()
        assertTrue(state.priceLogVisible)
    }

    @Test
    fun overallStrategyAndRemarkSaveAndClear() {
        val s = addSymbol("A")
        assertEquals("总交易策略已更新", reply { vm.updateOverallStrategy("1. 只买指数\n纪律：", it) })
        assertEquals("1. 只买指数\n纪律：", state.data!!.overallStrategy)
        reply { vm.updateOverallStrategy("  ", it) }
        assertNull(state.data!!.overallStrategy)

        assertEquals("策略备注已更新", reply { vm.updateStrategyRemark(s, "跌破 3 加仓", it) })
        assertEquals("跌破 3 加仓", state.data!!.symbols.single().strategyRemark)
        reply { vm.updateStrategyRemark(s, "", it) }
        assertNull(state.data!!.symbols.single().strategyRemark)
    }
}
