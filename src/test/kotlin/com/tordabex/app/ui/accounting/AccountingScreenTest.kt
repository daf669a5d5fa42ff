package com.tordabex.app.ui.accounting

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.AccountingAutoRuleFormPage
import com.tordabex.app.AccountingCategoryManagePage
import com.tordabex.app.AccountingEntryFormPage
import com.tordabex.app.AccountingMonthGoalsPage
import com.tordabex.app.AccountingTemplateManagePage
import com.tordabex.app.domain.AccountingStats
import androidx.compose.runtime.mutableStateOf
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.ui.theme.AssistantTheme
import com.tordabex.stub.StubBackend
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The accounting page as MainActivity lays it out: the screen, the ledger bar and the entry form over it. */
@RunWith(RobolectricTestRunner::class)
class AccountingScreenTest {
    /** createComposeRule starts a bare ComponentActivity, which the app's manifest does not declare. */
    @get:Rule(order = 0)
    val registerActivity = TestRule { base, _ ->
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        base
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()
    private lateinit var backend: StubBackend

    @Before
    fun setUp() {
        backend = startBackend()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val user = backend.createUser("ui")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "ui")
        ApiClient.reset(app)
    }

    @After
    fun tearDown() = backend.stop()

    /** Moves the main looper's clock too, so the view model's delays on the main dispatcher run out. */
    private fun waitFor(cond: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        cond()
    }

    private fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun addEntryFromPlusShowsItInListAndOverview() {
        val vm = AccountingViewModel(ApplicationProvider.getApplicationContext())
        compose.setContent {
            AssistantTheme {
                val state by vm.uiState.collectAsState()
                val scope = rememberCoroutineScope()
                val snackbar = remember { SnackbarHostState() }
                Box {
                    AccountingScreen(vm, snackbar)
                    val ledgerId = state.activeLedgerId
                    if (state.entryFormVisible && ledgerId != null) {
                        AccountingEntryFormPage(
                            ledgerId, vm.ledgerCategories(), vm.ledgerContacts(), vm.ledgerContactRelationships(),
                            vm.ledgerTemplates(), vm.ledgerCurrency(), state, vm, scope, snackbar,
                        )
                    }
                }
            }
        }
        waitForText("账本结余")
        compose.onNodeWithText("暂无流水，点右下角记一笔").assertExists()
        compose.onNodeWithContentDescription("记一笔").performClick()
        compose.onNode(hasSetTextAction() and hasText("金额")).performTextInput("25")
        compose.onNodeWithText("餐饮", substring = true).performClick()
        compose.onNodeWithText("保存").performClick()
        waitFor { !vm.uiState.value.entryFormVisible }
        waitForText("-¥25.00")
        compose.onAllNodesWithText("¥25.00").assertCountEquals(1)
        assertEquals("餐饮", vm.ledgerCategories().first { it.id == vm.ledgerEntries().single().categoryId }.name)

        compose.onNodeWithContentDescription("隐藏金额").performClick()
        compose.waitForIdle()
        assertFalse(vm.uiState.value.amountsVisible)
        compose.onNodeWithText("-¥25.00").assertExists()
    }

    @Test
    fun recordDebtFromContactDetailShowsNetDebt() {
        val vm = AccountingViewModel(ApplicationProvider.getApplicationContext())
        waitFor { vm.uiState.value.activeLedgerId != null }
        vm.createContact("老王", null, null) { _, _ -> }
        waitFor { vm.ledgerContacts().isNotEmpty() }
        compose.setContent {
            AssistantTheme {
                val state by vm.uiState.collectAsState()
                val scope = rememberCoroutineScope()
                val snackbar = remember { SnackbarHostState() }
                val ledgerId = state.activeLedgerId!!
                Box {
                    ContactDetailPage(
                        vm.ledgerContacts().single(), vm.ledgerContactRelationships(), vm.ledgerEntries(),
                        vm.ledgerCategories(), vm.ledgerCurrency(), 16.dp, {}, {}, { vm.openContactEntryForm(it) }, {},
                    )
                    if (state.entryFormVisible) {
                        AccountingEntryFormPage(
                            ledgerId, vm.ledgerCategories(), vm.ledgerContacts(), vm.ledgerContactRelationships(),
                            vm.ledgerTemplates(), vm.ledgerCurrency(), state, vm, scope, snackbar,
                        )
                    }
                }
            }
        }
        compose.onNodeWithText("无债务").assertExists()
        compose.onNodeWithText("记一笔").performClick()
        compose.onNodeWithText("借出").performClick()
        compose.onNodeWithText("老王 · 借出").assertExists()
        compose.onNode(hasSetTextAction() and hasText("金额")).performTextInput("200")
        compose.onNodeWithText("保存").performClick()
        waitFor { !vm.uiState.value.entryFormVisible }
        waitForText("TA欠我 ¥200.00")
        val entry = vm.ledgerEntries().single()
        assertEquals("debt_lend", entry.recordKind)
        assertEquals("contact_debt_lend", vm.ledgerCategories().single { it.id == entry.categoryId }.systemKey)
    }

    private fun loadedVm() = AccountingViewModel(ApplicationProvider.getApplicationContext()).also { vm ->
        waitFor { vm.uiState.value.activeLedgerId != null }
    }

    @Test
    fun monthGoalsPageSavesTargets() {
        val vm = loadedVm()
        compose.setContent {
            AssistantTheme { AccountingMonthGoalsPage(vm, rememberCoroutineScope(), remember { SnackbarHostState() }) }
        }
        compose.onNode(hasSetTextAction() and hasText("收入目标")).performTextInput("5000")
        compose.onNodeWithText("保存").performClick()
        waitFor { vm.activeLedger()?.monthIncomeTarget == 5000.0 }
        assertNull(vm.activeLedger()!!.monthExpenseTarget)
    }

    @Test
    fun autoRuleFormCreatesMonthlyRule() {
        val vm = loadedVm()
        compose.setContent {
            AssistantTheme {
                val state by vm.uiState.collectAsState()
                AccountingAutoRuleFormPage(
                    state.activeLedgerId!!, vm.ledgerCategories(), null, null, vm, state, rememberCoroutineScope(),
                    remember { SnackbarHostState() },
                )
            }
        }
        compose.onNode(hasSetTextAction() and hasText("规则名称")).performTextInput("房租")
        compose.onNode(hasSetTextAction() and hasText("金额")).performTextInput("3000")
        compose.onNodeWithText("保存").performClick()
        waitFor { vm.ledgerAutoRules().isNotEmpty() }
        val rule = vm.ledgerAutoRules().single()
        assertEquals(listOf("房租", "monthly"), listOf(rule.name, rule.scheduleType))
    }

    @Test
    fun categoryPageAddsCategory() {
        val vm = loadedVm()
        compose.setContent {
            AssistantTheme {
                val state by vm.uiState.collectAsState()
                val categories = remember(state.data) { AccountingStats.userManageableCategories(vm.ledgerCategories()) }
                AccountingCategoryManagePage(
                    categories, vm, rememberCoroutineScope(), remember { SnackbarHostState() }, remember { mutableStateOf(null) },
                )
            }
        }
        compose.onNodeWithText("餐饮 (支出)", substring = true).assertExists()
        compose.onNodeWithContentDescription("新增分类").performClick()
        compose.onNode(hasSetTextAction() and hasText("分类名称")).performTextInput("宠物")
        compose.onNodeWithText("收入").performClick()
        compose.onNodeWithText("保存").performClick()
        waitForText("📁 宠物 (收入)")
    }

    @Test
    fun templatePageAddsTemplateWithCategory() {
        val vm = loadedVm()
        compose.setContent {
            AssistantTheme {
                val state by vm.uiState.collectAsState()
                val templates = remember(state.data) { vm.ledgerTemplates() }
                AccountingTemplateManagePage(
                    vm.ledgerCategories(), templates, vm.ledgerCurrency(), vm, rememberCoroutineScope(),
                    remember { SnackbarHostState() }, remember { mutableStateOf(null) },
                )
            }
        }
        compose.onNodeWithContentDescription("新增").performClick()
        compose.onNode(hasSetTextAction() and hasText("模板名称")).performTextInput("地铁")
        compose.onNode(hasSetTextAction() and hasText("金额（可选）")).performTextInput("4")
        compose.onNodeWithText("交通", substring = true).performScrollTo().performClick()
        compose.onNodeWithText("保存").performClick()
        waitFor { vm.ledgerTemplates().isNotEmpty() }
        val t = vm.ledgerTemplates().single()
        assertEquals(listOf("地铁", "expense", "交通"), listOf(t.name, t.entryType, vm.ledgerCategories().single { it.id == t.categoryId }.name))
        waitForText("地铁 · 支出 · ¥4.00")
    }
}
