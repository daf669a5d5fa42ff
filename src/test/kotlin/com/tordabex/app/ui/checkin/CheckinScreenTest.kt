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
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.model.CreateCheckinItemRequest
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

    @Test
    fun checkInFromPlanCardAndPageTheCalendar() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
        ApiClient.reset(app)
        val vm = CheckinViewModel(app)
        until { vm.uiState.value.data != null }
        vm.createItem(CreateCheckinItemRequest("喝水", "", "daily")) { _, _ -> }
        until { vm.personItems().isNotEmpty() }

        compose.setContent { AssistantTheme { CheckinScreen(vm, SnackbarHostState()) } }
        compose.onNodeWithText("喝水").assertExists()
        compose.onNodeWithText("0/1").assertExists()
        compose.onNodeWithText("打卡").performClick()
        until { compose.onAllNodesWithText("已完成").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("1/1").assertExists()
        assertEquals(1, vm.personLogs().single().count)

        val list = compose.onAllNodes(hasScrollToNodeAction())[0]
        list.performScrollToNode(hasText("展开"))
        compose.onNodeWithText("展开").performClick()
        val month = YearMonth.from(vm.uiState.value.nowDate)
        compose.onNodeWithText(CheckinStats.formatMonthTitle(month)).assertExists()
        compose.onNodeWithContentDescription("上一页").performClick()
        compose.onNodeWithText(CheckinStats.formatMonthTitle(month.minusMonths(1))).assertExists()
    }
}
