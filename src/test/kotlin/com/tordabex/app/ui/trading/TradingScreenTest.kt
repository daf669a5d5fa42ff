package com.tordabex.app.ui.trading

import android.app.Application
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
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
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
@Config(qualifiers = "w411dp-h2000dp")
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
}
