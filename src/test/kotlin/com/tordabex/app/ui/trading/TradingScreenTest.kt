package com.tordabex.app.ui.trading

import android.app.Application
import android.os.Looper
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToNode
import com.tordabex.app.data.quote.MarketQuoteFetcher
import com.tordabex.stub.QuoteStandIn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertCountEquals
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.stub.StubBackend
import com.tordabex.stub.TradingData
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The trading pages as the main screen lays them, on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class TradingScreenTest {
    private val compose = createComposeRule()
    private lateinit var backend: StubBackend
    private lateinit var data: TradingData
    private lateinit var app: Application

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            backend = TradingViewModelTest.startBackend()
            val user = backend.createUser("t")
            AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
            ApiClient.reset(app)
            data = user.store("trading") { TradingData() }
        }

        override fun after() = backend.stop()
    }).around(compose)

    private fun seed() {
        data.groups += TradingGroup("g1", "成长", 0)
        data.symbols += TradingSymbol("s1", "A1", "甲标的", 0, recentPrice = 6.5, createdAt = "", updatedAt = "")
        data.symbols += TradingSymbol("s2", "B2", "乙标的", 1, groupIds = listOf("g1"), createdAt = "", updatedAt = "")
        data.records += TradeRecord("r1", "s1", "buy", "2024-01-01T00:00:00Z", 5.0, 10.0, 50.0, "估值偏低", createdAt = "", updatedAt = "")
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    @Config(qualifiers = TALL)
    fun mainScreenShowsHoldingsAndGroupChipsFilter() {
        seed()
        val vm = TradingViewModel(app)
        compose.setContent { TradingScreen(vm, SnackbarHostState()) }
        waitForText("A1 · 甲标的")
        // 10 bought at 5, recent price 6.5: market value 65 against 50, +15 and +30%, on the card
        // and in the totals
        compose.onAllNodesWithText("65").assertCountEquals(2)
        compose.onAllNodesWithText("+15").assertCountEquals(2)
        compose.onAllNodesWithText("+30%").assertCountEquals(2)
        compose.onNodeWithText("B2 · 乙标的").assertExists()

        compose.onNodeWithText("成长").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("A1 · 甲标的").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("B2 · 乙标的").assertExists()
        // The chosen group is kept for the user.
        assertEquals("g1", TradingUiStore(app).selectedGroupId())
    }

    @Test
    fun managePageAddsSymbolAndClosesItsForm() {
        val vm = TradingViewModel(app)
        compose.setContent {
            val state by vm.uiState.collectAsState()
            TradingManagePage(state, vm, rememberCoroutineScope(), SnackbarHostState())
        }
        compose.onNodeWithText("新建标的").performClick()
        waitForText("添加标的")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("C3")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("丙标的")
        compose.onNodeWithText("保存").performClick()
        // The view model's success reply closes the form and the new symbol is listed.
        waitForText("C3 · 丙标的")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("添加标的").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("C3"), data.symbols.map { it.code })
    }

    @Test
    @Config(qualifiers = TALL)
    fun detailPageSellsABuyAndShowsItsPnl() {
        seed()
        data.records += TradeRecord("r0", "s1", "buy", "2023-12-01T00:00:00Z", 4.0, 10.0, 40.0, "分批建仓", createdAt = "", updatedAt = "")
        val vm = TradingViewModel(app)
        vm.load()
        val end = System.currentTimeMillis() + 10_000
        while (vm.uiState.value.data == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        vm.openDetail("s1")
        compose.setContent { TradingDetailPage(vm, SnackbarHostState()) }
        waitForText("剩余买入均价")
        // Lots 10 at 4 and 10 at 5: 4.5; newest record first
        compose.onNodeWithText("4.5").assertExists()
        val reasons = compose.onAllNodes(hasText("估值偏低") or hasText("分批建仓"), useUnmergedTree = true).fetchSemanticsNodes()
            .map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text }
        assertEquals(listOf("估值偏低", "分批建仓"), reasons)

        compose.onAllNodesWithText("卖出")[0].performClick()
        waitForText("登记卖出")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("7")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("4")
        compose.onNodeWithText("保存").performClick()
        // 4 sold at 7 from 10 at 5, recent 6.5: 8 + 9 = 17 on a stake of 50
        waitForText("已卖出 7 × 4")
        compose.onNodeWithText("+17").assertExists()
        compose.onNodeWithText("+34%").assertExists()
        assertEquals(4.0, data.records.first { it.id == "r1" }.sellQuantity!!, 0.0)
    }

    @Test
    fun priceDialogTakesTheQuoteAndSavesIt() {
        seed()
        val table = java.io.File.createTempFile("quotes", ".txt").apply { writeText("A1 7.25 甲标的\n") }
        val quotes = QuoteStandIn(table, 0).start()
        MarketQuoteFetcher.baseUrl = quotes.baseUrl
        try {
            val vm = TradingViewModel(app)
            compose.setContent { TradingScreen(vm, SnackbarHostState()) }
            waitForText("总市值")
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("改价"))
            compose.onAllNodesWithText("改价")[0].performClick()
            waitForText("更新最近价格 · 甲标的")
            compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("7.25")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("保存").performClick()
            compose.waitUntil(10_000) { data.symbols.first { it.id == "s1" }.recentPrice == 7.25 }
            assertEquals(7.25, data.symbols.first { it.id == "s1" }.recentPrice!!, 0.0)
            assertEquals(7.25, data.symbols.first { it.id == "s1" }.historicalHighPrice!!, 0.0)
        } finally {
            quotes.stop()
            table.delete()
        }
    }

    companion object {
        /** The whole list on one screen. (An AlertDialog holding a text field never settles on it under Robolectric.) */
        const val TALL = "w411dp-h2000dp"
    }
}
