package com.tordabex.app.ui.checkin

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import com.tordabex.app.CheckinEditorPage
import com.tordabex.app.CheckinManagePage
import com.tordabex.app.CheckinRewardEditorPage
import com.tordabex.app.CheckinRewardManagePage
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.model.CreateCheckinItemRequest
import com.tordabex.app.data.model.CreateRewardRuleRequest
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.theme.AssistantTheme
import com.tordabex.stub.StubBackend
import java.time.Duration
import java.time.YearMonth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The check-in main page on the stand-in: today's plan card checks in, the calendar expands and pages. */
@RunWith(RobolectricTestRunner::class)
class CheckinScreenTest {
    private val compose = createComposeRule()

    // The manifest declares no ComponentActivity (createComposeRule's host), so it is registered first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    private lateinit var backend: StubBackend

    @Before
    fun setUp() {
        // The port is shared with other test runs on this machine: wait for it to be free.
        var started: StubBackend? = null
        for (i in 0 until 900) {
            started = runCatching { StubBackend().start() }.getOrNull() ?: continue.also { Thread.sleep(200) }
            break
        }
        backend = started!!
    }

    @After
    fun tearDown() = backend.stop()

    private fun until(cond: () -> Boolean) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        cond()
    }

    private fun signedIn(): CheckinViewModel {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
        ApiClient.reset(app)
        val vm = CheckinViewModel(app)
        until { vm.uiState.value.data != null }
        return vm
    }

    @Test
    fun checkInFromPlanCardAndPageTheCalendar() {
        val vm = signedIn()
        vm.createItem(CreateCheckinItemRequest("喝水", "", "daily")) { _, _ -> }
        until { vm.personItems().isNotEmpty() }

        compose.setContent { AssistantTheme { CheckinScreen(vm, SnackbarHostState()) } }
        compose.onNodeWithText("喝水").assertExists()
        compose.onNodeWithText("0/1").assertExists()
        compose.onNodeWithText("打卡").performClick()
        until { compose.onAllNodesWithText("已完成").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("1/1").assertExists()
        assertEquals(1, vm.personLogs().single().count)
        compose.onNodeWithText("喝水").performClick()
        compose.onNodeWithText("当前连续").assertExists()
        compose.onNodeWithText("取消").performClick()

        val list = compose.onAllNodes(hasScrollToNodeAction())[0]
        list.performScrollToNode(hasText("展开"))
        compose.onNodeWithText("展开").performClick()
        val month = YearMonth.from(vm.uiState.value.nowDate)
        compose.onNodeWithText(CheckinStats.formatMonthTitle(month)).assertExists()
        compose.onNodeWithContentDescription("上一页").performClick()
        compose.onNodeWithText(CheckinStats.formatMonthTitle(month.minusMonths(1))).assertExists()
    }

    @Test
    fun addPersonFromTheTitleBarSheet() {
        val vm = signedIn()
        val controller = CheckinPersonBarController()
        val messages = mutableListOf<String>()
        compose.setContent { AssistantTheme { CheckinPersonBarOverlays(vm, controller) { messages += it } } }
        controller.showAddPersonSheet = true
        compose.onNode(hasSetTextAction()).performTextInput("小明")
        compose.onNodeWithText("保存").performClick()
        until { !controller.showAddPersonSheet }
        until { vm.uiState.value.data!!.persons.any { it.name == "小明" } }
        assertEquals(emptyList<String>(), messages)
    }

    @Test
    fun editorCreatesAnItemAndManageDeletesIt() {
        val vm = signedIn()
        vm.openCreateCheckinEditor()
        compose.setContent {
            AssistantTheme {
                val s by vm.uiState.collectAsState()
                val scope = rememberCoroutineScope()
                if (s.editorVisible) {
                    CheckinEditorPage(s, vm, scope, SnackbarHostState())
                } else {
                    CheckinManagePage(vm.personItems(), vm, scope, SnackbarHostState())
                }
            }
        }
        compose.onNodeWithText("名称").performTextInput("阅读")
        compose.onNodeWithText("指定星期").performClick()
        compose.onNodeWithText("保存").performClick()
        compose.onNodeWithText("请至少选择一天").assertExists()
        compose.onNodeWithText("三").performClick()
        compose.onNodeWithText("保存").performClick()
        until { !vm.uiState.value.editorVisible }
        assertEquals("3", vm.personItems().single().scheduleDays)
        compose.onNodeWithText("阅读").assertExists()
        compose.onNodeWithText("删除").performClick()
        compose.onAllNodesWithText("删除")[1].performClick()
        until { vm.personItems().isEmpty() }
    }

    @Test
    fun rewardEditorCreatesARule() {
        val vm = signedIn()
        vm.createItem(CreateCheckinItemRequest("跑步", "", "daily")) { _, _ -> }
        until { vm.personItems().isNotEmpty() }
        vm.openCreateRewardEditor()
        compose.setContent {
            AssistantTheme {
                val s by vm.uiState.collectAsState()
                val scope = rememberCoroutineScope()
                if (s.rewardEditorVisible) {
                    CheckinRewardEditorPage(vm.personItems(), s, vm, scope, SnackbarHostState())
                } else {
                    CheckinRewardManagePage(vm.personRewardRules(), vm.personItems(), vm, scope, SnackbarHostState())
                }
            }
        }
        compose.onNodeWithText("奖励名称").performTextInput("看电影")
        compose.onNodeWithText("重复发放").performScrollTo().performClick()
        compose.onNodeWithText("保存").performClick()
        until { !vm.uiState.value.rewardEditorVisible }
        val rule = vm.personRewardRules().single()
        assertEquals(listOf("看电影", "repeat", 7), listOf(rule.name, rule.rewardMode, rule.targetCount))
        compose.onNodeWithText("累计完成 0/7 天").assertExists()
    }

    @Test
    fun pendingRewardIsExtendedThroughTheDaysDialog() {
        val vm = signedIn()
        vm.createItem(CreateCheckinItemRequest("跑步", "", "daily")) { _, _ -> }
        until { vm.personItems().isNotEmpty() }
        vm.createRewardRule(CreateRewardRuleRequest("", "看电影", null, vm.personItems()[0].id, "cumulative", 1, null, "once", "days", 2)) { _, _ -> }
        until { vm.personRewardRules().isNotEmpty() }
        vm.toggleCheckin(vm.personItems()[0]) { _, _ -> }
        until { vm.pendingRewardInstances().isNotEmpty() }
        compose.setContent { AssistantTheme { CheckinScreen(vm, SnackbarHostState()) } }
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("延期"))
        compose.onNodeWithText("延期").performClick()
        compose.onNodeWithText("确定").performClick()
        val expected = vm.uiState.value.nowDate.plusDays(9).toString()
        until { vm.pendingRewardInstances().singleOrNull()?.expiresOn == expected }
    }
}
