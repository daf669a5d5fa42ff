package com.tordabex.app.ui.todo

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.theme.AssistantTheme
import com.tordabex.app.ui.theme.ThemeMode
import com.tordabex.stub.StubBackend
import com.tordabex.stub.UserData
import java.time.Duration
import java.time.LocalDate
import java.util.TimeZone
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The todo page and its editor, wired to the view model as the app's frame lays them out, on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class TodoScreenTest {
    // The app's manifest doesn't declare the rule's ComponentActivity; Robolectric's package manager is told of it first.
    @get:Rule(order = 0)
    val registerHost = TestRule { base, _ ->
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addActivityIfNotPresent(ComponentName(RuntimeEnvironment.getApplication(), ComponentActivity::class.java))
        base
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()
    private lateinit var backend: StubBackend
    private lateinit var user: UserData
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = run {
            repeat(600) { runCatching { return@run StubBackend().start() }; Thread.sleep(100) }
            StubBackend().start()
        }
        user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), user.username)
        ApiClient.reset(app)
    }

    @After
    fun tearDown() = backend.stop()

    private val snackbar = SnackbarHostState()

    private fun show(vm: TodoViewModel) {
        compose.setContent {
            AssistantTheme(ThemeMode.Light) {
                val state by vm.uiState.collectAsState()
                val scope = rememberCoroutineScope()
                Box {
                    TodoScreen(vm, snackbar)
                    if (state.editorVisible) {
                        TodoEditorPage(
                            item = state.editorItem,
                            saving = state.editorSaving,
                            onDismiss = vm::closeEditor,
                            onSave = { title, start, end, time, note, noDate ->
                                vm.saveItem(title, start, end, time, note, noDate) { msg ->
                                    if (msg == null) vm.closeEditor() else showSoftToast(scope, snackbar, msg)
                                }
                            },
                            onMessage = { showSoftToast(scope, snackbar, it) },
                        )
                    }
                    SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
                }
            }
        }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what in\n" + compose.onAllNodes(isRoot())[0].printToString() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.waitForIdle()
            Thread.sleep(5)
        }
    }

    private fun waitForText(text: String, present: Boolean = true) =
        waitFor("'$text' ${if (present) "shown" else "gone"}") {
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
        }

    @Test
    fun addCompleteAndFindInTheCompletedTab() {
        show(TodoViewModel(app))
        waitForText("暂无未完成待办")
        compose.onNodeWithText("+").performClick()
        waitForText("新建待办")
        compose.onNodeWithText("保存").performClick()
        waitForText("标题不能为空")
        snackbar.currentSnackbarData?.dismiss()

        compose.onAllNodes(hasSetTextAction())[0].performTextInput("写周报")
        compose.onNodeWithText("保存").performClick()
        waitForText("新建待办", present = false)
        waitForText("写周报")

        compose.onNodeWithContentDescription("标为完成").performClick()
        waitForText("暂无未完成待办")
        compose.onNodeWithText("已完成").performClick()
        waitForText("写周报")
        waitFor("completed mark") { compose.onAllNodesWithContentDescription("标为未完成").fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun customRangeIsPickedInTwoDateSheets() {
        // The sheets open at the device's today; the lists count days in Shanghai, the users' zone.
        val deviceZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            pickCustomRange()
        } finally {
            TimeZone.setDefault(deviceZone)
        }
    }

    private fun pickCustomRange() {
        val vm = TodoViewModel(app)
        show(vm)
        waitForText("暂无未完成待办")
        var done = false
        vm.saveItem("交电费", null, null, null, null, true) { vm.toggleCompleted(vm.uiState.value.data!!.items.single()) { done = true } }
        waitFor("completed") { done }
        compose.onNodeWithText("已完成").performClick()
        compose.onNodeWithText("昨天").performClick()
        waitForText("该时间范围内暂无已完成待办")

        compose.onNodeWithText("自定义时间").performScrollTo().performClick()
        waitForText("自定义开始日期")
        compose.onNodeWithText("确定").performClick()
        waitForText("自定义结束日期")
        compose.onNodeWithText("确定").performClick()
        waitForText("交电费")
        compose.onNode(hasText(LocalDate.now().toString()) and isSelected()).assertExists()
    }

    @Test
    fun deleteFromTheLongPressMenu() {
        val vm = TodoViewModel(app)
        show(vm)
        waitForText("暂无未完成待办")
        var saved = false
        vm.saveItem("扔垃圾", null, null, null, null, true) { saved = it == null }
        waitFor("save") { saved }
        waitForText("扔垃圾")

        compose.onNodeWithText("扔垃圾").performTouchInput { longClick() }
        waitForText("待办操作")
        compose.onNodeWithText("删除").performClick()
        waitForText("删除待办")
        compose.onNodeWithText("删除").performClick()
        waitForText("已删除")
        waitForText("扔垃圾", present = false)
    }

    @Test
    fun aFailedLoadIsShown() {
        backend.revokeTokens(user)
        show(TodoViewModel(app))
        waitForText("未登录或登录已过期")
    }
}
