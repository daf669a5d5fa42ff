package com.tordabex.app.ui.change

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeItemDefRequest
import com.tordabex.app.data.model.ChangeReportView
import java.time.LocalDate
import java.time.ZoneId
import com.tordabex.app.ui.theme.AssistantTheme
import com.tordabex.stub.StubBackend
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

/** The change pages as MainActivity lays them, driven by clicks against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ChangeScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    private lateinit var backend: StubBackend
    private lateinit var vm: ChangeViewModel

    @Before
    fun setUp() {
        backend = StubBackend().start()
        val u = backend.createUser("t")
        val app = RuntimeEnvironment.getApplication()
        AuthStore(app).saveSession(backend.issueToken(u), u.id.toString(), u.username)
        ApiClient.reset(app)
        vm = ChangeViewModel(app)
        compose.setContent {
            AssistantTheme {
                val s by vm.uiState.collectAsState()
                val host = remember { SnackbarHostState() }
                val scope = rememberCoroutineScope()
                Box {
                    ChangeScreen(vm, host)
                    if (s.manageVisible) ChangeManagePage(s, vm, scope, host)
                    if (s.detailVisible) ChangeDetailPage(s, vm, scope, host)
                    if (s.templatePickerVisible) ChangeTemplatePickerPage(s, vm)
                    if (s.editorVisible) ChangeEditorPage(s, vm, scope, host)
                    if (s.recordVisible) ChangeRecordPage(host, s, vm, scope)
                }
            }
        }
    }

    @After
    fun tearDown() = backend.stop()

    private fun app() = RuntimeEnvironment.getApplication()

    /** Runs the main looper (where the view model's calls resume) until [cond] holds. */
    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            compose.waitForIdle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun waitText(text: String) = await { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun createTrackFromTemplateAndAddRecordThroughThePages() {
        waitText("还没有事项")
        compose.onAllNodesWithContentDescription("添加记录").onFirst().performClick()
        waitText("身高")
        compose.onNodeWithText("孩子的身高").performClick()
        waitText("新建事项")
        compose.onNodeWithText("保存").performClick()
        await { vm.uiState.value.data?.tracks?.size == 1 && !vm.uiState.value.editorVisible }

        compose.onAllNodesWithText("身高").onFirst().performClick()
        await { vm.uiState.value.detailTrack?.items?.size == 2 }
        waitText("暂无记录")
        compose.onAllNodesWithContentDescription("添加记录").onLast().performClick()
        waitText("添加记录")
        compose.onNode(hasSetTextAction() and hasText("身高 · cm")).performTextInput("101.5")
        compose.onNodeWithText("保存").performClick()
        waitText("101.5 cm")
        assertEquals(101.5, vm.uiState.value.data!!.tracks[0].latestNumber!!, 0.0)
    }

    /** A track with one number item, three records and the trend view on, its detail open. */
    private fun openTrackWithRecords(): String {
        await { !vm.uiState.value.loading }
        vm.confirmCreateFromTemplate(null)
        var id: String? = null
        vm.saveTrack("体重", null, listOf(ChangeItemDefRequest(name = "体重", itemType = "number", unit = "kg"))) { _, tid, _ -> id = tid }
        await { id != null }
        vm.finishSaveTrack(id!!, true)
        vm.openDetail(id!!)
        await { vm.uiState.value.detailTrack?.items?.isNotEmpty() == true }
        val item = vm.uiState.value.detailTrack!!.items[0].id
        val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))
        listOf(20L to 61.0, 10L to 60.0, 1L to 59.0).forEach { (ago, v) ->
            var done = false
            vm.openCreateRecord()
            vm.saveRecord(vm.uiState.value.recordSessionId, today.minusDays(ago).toString(), listOf(ChangeValueInput(item, "number", v))) { done = true }
            await { done }
        }
        vm.closeRecord()
        var saved = false
        val t = vm.uiState.value.detailTrack!!
        vm.updateTrackDisplaySettings(true, true, true, "timeline", null, "medium", listOf(ChangeReportView("trend", "time", listOf(item)))) { saved = true }
        await { saved && vm.uiState.value.detailRecords.size == 3 }
        return t.id
    }

    @Test
    fun eachDisplaySwitchWritesItsOwnSetting() {
        val trackId = openTrackWithRecords()
        compose.onNodeWithText("设置").performClick()
        waitText("超出范围标红")
        val switches = compose.onAllNodes(isToggleable())
        // A tap while a save is pending is dropped, so each switch waits for the saved track to come back.
        fun saved() = kotlinx.coroutines.runBlocking { com.tordabex.app.data.ChangeRepository(app()).getTrack(trackId) }
        for (i in 0..2) {
            val before = vm.uiState.value.detailTrack!!.updatedAt
            switches[i].performClick()
            await { vm.uiState.value.detailTrack!!.updatedAt != before }
        }
        val t = saved()
        assertEquals(listOf(false, false, false), listOf(t.highlightOutOfRangeRed, t.showOutOfRangeArrow, t.showRecordTimeOfDay))
        assertEquals("timeline", t.detailViewMode)
    }

    @Test
    fun trendChartShowsTheRangeAndKeepsTheChoice() {
        val trackId = openTrackWithRecords()
        compose.onAllNodesWithText("查看").onFirst().performClick()
        waitText("横屏")
        compose.onNodeWithText("近7天").performClick()
        waitText("至少需要 2 条记录")
        assertEquals(ChangeTrendPrefs.RANGE_LAST_7, ChangeTrendPrefs(RuntimeEnvironment.getApplication()).load(trackId).rangeKey)
    }

    @Test
    fun editorReordersItemsByDraggingAndSavesTheOrder() {
        await { !vm.uiState.value.loading }
        vm.openCreateTrack()
        await { vm.uiState.value.templates.isNotEmpty() }
        vm.confirmCreateFromTemplate("tpl-height")
        waitText("新建事项")
        val handles = compose.onAllNodesWithContentDescription("拖动排序", useUnmergedTree = true)
        handles[0].performTouchInput { swipe(center, center + androidx.compose.ui.geometry.Offset(0f, height * 5f), 600) }
        compose.onNodeWithText("保存").performClick()
        await { vm.uiState.value.data?.tracks?.size == 1 && !vm.uiState.value.editorVisible }
        assertEquals(listOf("备注", "身高"), vm.uiState.value.data!!.tracks[0].items.map { it.name })
    }
}
