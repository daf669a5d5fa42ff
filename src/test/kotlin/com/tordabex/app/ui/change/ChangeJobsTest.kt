/*
 * Drives the change-tracking screens of the main activity end to end under Robolectric. Each test
 * seeds tracks and records through ChangeRepository, then taps through the Compose UI and checks
 * both the screen and the per-user ChangeStore that saves land in. `signedIn` must run first,
 * because `user` is lateinit and `store` reads from it. Seeding happens before the module is
 * opened so the first load already sees the data. Waits go through `until`, which idles the rule
 * before each check. Taps that follow a save go through `settle`.
 */
package com.tordabex.app.ui.change

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.text.TextLayoutResult
import com.tordabex.app.MainActivityRule
import com.tordabex.app.data.ChangeRepository
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeItemDefRequest
import com.tordabex.app.data.model.ChangeRecordValueRequest
import com.tordabex.app.data.model.ChangeReportView
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.CreateChangeRecordRequest
import com.tordabex.app.data.model.CreateChangeTrackRequest
import com.tordabex.app.data.model.UpdateChangeTrackRequest
import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.stub.ChangeStore
import com.tordabex.stub.UserData
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The change-tracking jobs from MainActivity on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ChangeJobsTest {
    /**
     * Supplies the compose rule, the application, sign-in, module opening and the idle and wait
     * helpers used by every test.
     */
    @get:Rule
    val main = MainActivityRule()
    /**
     * A getter, so each use reads the rule's compose test rule at call time rather than capturing
     * it when the class is built.
     */
    private val compose get() = main.compose
    /**
     * Set only by `signedIn`; touching `store` before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var user: UserData
    /**
     * Lazy so the repository is built on first use, after the rule has created `main.app`.
     */
    private val repo by lazy { ChangeRepository(main.app) }
    /**
     * Looked up on each access under the key "change", creating an empty ChangeStore the first
     * time; assertions read tracks, records and their values from here.
     */
    private val store get() = user.store("change") { ChangeStore() }

    private fun signedIn() { user = main.signedIn() }
    /**
     * Creates the track synchronously with the items in the order given; the returned track
     * carries the item ids that `record` and the assertions refer to.
     */
    private fun track(name: String, vararg items: ChangeItemDefRequest) =
        runBlocking { repo.createTrack(CreateChangeTrackRequest(name, items = items.toList())) }
    /**
     * Values must name item ids taken from `t.items`, so a track has to be created before any
     * record for it.
     */
    private fun record(t: ChangeTrack, date: String, vararg values: ChangeRecordValueRequest) =
        runBlocking { repo.createRecord(t.id, CreateChangeRecordRequest(recordDate = date, values = values.toList())) }
    /**
     * A null min or max leaves that bound unset on the item.
     */
    private fun number(name: String, unit: String? = null, min: Double? = null, max: Double? = null) =
        ChangeItemDefRequest(name = name, itemType = "number", unit = unit, normalMin = min, normalMax = max)
    /**
     * ISO date `days` before today in the Asia/Shanghai zone, so relative dates do not depend on
     * the host's zone; on 2026-03-10, ago(3) gives "2026-03-07" and ago(0) is today.
     */
    private fun ago(days: Long) = LocalDate.now(ZoneId.of("Asia/Shanghai")).minusDays(days).toString()

    private fun open() = main.openModule("记录变化", "管理")
    /**
     * The last node with the name is clicked because the same text can appear more than once on
     * the list page; "记录项" shows once the track's detail page is up.
     */
    private fun openTrack(name: String) {
        open()
        compose.onAllNodesWithText(name).onLast().performClick()
        until { compose.onAllNodesWithText("记录项").fetchSemanticsNodes().isNotEmpty() }
    }
    /**
     * Polls for up to 20 seconds and throws on timeout; `main.idle()` runs before every poll so
     * pending main-thread work has run before `cond` is read.
     */
    private fun until(cond: () -> Boolean) = compose.waitUntil(20_000) { main.idle(); cond() }
    /** Lets a save's answer land on the main thread before the next tap. */
    private fun settle() = repeat(20) { main.idle(); compose.waitForIdle(); Thread.sleep(50) }
    /**
     * Matches only editable nodes, so a label that also appears as plain text elsewhere is not
     * picked.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Reads the colour the text was actually laid out with. It asks the last matching node's
     * GetTextLayoutResult action to fill `out`, then takes the style of the first result. This
     * lets a test compare the normal and the out-of-range colour without knowing either value.
     */
    private fun color(text: String): Color {
        val out = mutableListOf<TextLayoutResult>()
        compose.onAllNodesWithText(text).onLast().fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(out)
        return out[0].layoutInput.style.color
    }

    @Test
    fun openListsTracksWithLatestValuesAndHomeShowsThree() {
        signedIn()
        val w = track("体重", number("体重", "kg"))
        record(w, "2026-01-01", ChangeRecordValueRequest(w.items[0].id, 60.0))
        record(w, "2026-03-01", ChangeRecordValueRequest(w.items[0].id, 57.5))
        // Four tracks in creation order: 体重, 花, 身高, 睡眠.
        listOf("花", "身高", "睡眠").forEach { track(it) }
        // Started only after seeding, so the first screen loads all four tracks.
        main.start()
        main.waitForText("身高")
        compose.onNodeWithText("体重").assertExists()
        // The fourth track is absent from the home screen, which shows three.
        compose.onNodeWithText("睡眠").assertDoesNotExist()
        // The full list shows every track, including 睡眠, with its latest value.
        compose.onNodeWithText("记录变化").performClick()
        main.waitForText("57.5 kg")
        main.waitForText("睡眠")
        // Builds the expected text with the same formatter the screen uses, so the test follows
        // its sign and unit formatting.
        compose.onNodeWithText("30天 " + ChangeFormatters.formatDelta30d(-2.5, "kg")).assertExists()
    }

    @Test
    fun createTrackFromTemplateInTheEditor() {
        signedIn()
        open()
        compose.onNodeWithContentDescription("新增").performClick()
        main.waitForText("孩子的身高")
        compose.onNodeWithText("孩子的身高").performClick()
        // The first drag handle belongs to the template's first item. The swipe moves it down by
        // five handle heights over 600 ms.
        main.waitForText("添加记录项")
        // drag 身高 below 备注
        compose.onAllNodesWithContentDescription("拖动排序", useUnmergedTree = true)[0]
            .performTouchInput { swipe(center, center + Offset(0f, height * 5f), 600) }
        // Adds a third item through the dialog; the four fields are matched by their labels.
        compose.onNodeWithText("添加记录项").performClick()
        main.waitForText("确认")
        field("名称").performTextInput("体脂")
        field("单位").performTextInput("%")
        field("最小值").performTextInput("10")
        field("最大值").performTextInput("20")
        compose.onNodeWithText("确认").performClick()
        main.waitForText("体脂")
        // a blank name is refused
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onNodeWithText("保存").assertIsNotEnabled()
        // Typing a name back into the first text field, the track name, re-enables 保存.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("小明")
        compose.onNodeWithText("保存").performClick()
        // Waits for the save to reach the store before its contents are read.
        until { store.tracks.size == 1 }
        val t = store.tracks[0]
        assertEquals("小明", t.name)
        assertEquals(listOf("备注", "身高", "体脂"), t.items.map { it.name })
        // Unit and bounds are stored as typed, with "10" and "20" parsed to 10.0 and 20.0.
        assertEquals(listOf("%", 10.0, 20.0), t.items[2].let { listOf(it.unit, it.normalMin, it.normalMax) })
        main.waitForText("小明")
    }

    @Test
    fun editTrackDefinitionAndDeleteItFromManage() {
        signedIn()
        val t = track("体重", number("体重", "kg"), ChangeItemDefRequest(name = "备注", itemType = "text"))
        record(t, "2026-01-01", ChangeRecordValueRequest(t.items[0].id, 60.0))
        open()
        compose.onNodeWithText("管理").performClick()
        main.waitForText("管理事项")
        compose.onNodeWithText("编辑").performClick()
        main.waitForText("编辑事项")
        compose.onNodeWithText("备注").performClick()
        main.waitForText("删除项目")
        compose.onNodeWithText("删除项目").performScrollTo().performClick()
        // Waits until the item sheet has closed before touching the name field.
        until { compose.onAllNodesWithText("删除项目").fetchSemanticsNodes().isEmpty() }
        // Index 0 of the editable nodes is the track name field.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("体重记录")
        compose.onNodeWithText("保存").performClick()
        until { store.tracks[0].name == "体重记录" }
        // Only the kept item remains, and it keeps its original id.
        assertEquals(listOf(t.items[0].id), store.tracks[0].items.map { it.id })
        main.waitForText("体重记录")
        // The first 删除 opens a confirmation; the last node with that text is its confirm button.
        compose.onNodeWithText("删除").performClick()
        compose.onAllNodesWithText("删除").onLast().performClick()
        // Deleting the track must also remove its record. Both lists are read while holding the
        // store's monitor so they are checked together.
        until { synchronized(store) { store.tracks.isEmpty() && store.records.isEmpty() } }
    }

    @Test
    fun detailPagesRecordsNewestFirstAndMarksOutOfRange() {
        signedIn()
        val t = track("身高", number("身高", "cm", max = 15.0))
        for (d in 1..17) record(t, "2026-02-%02d".format(d), ChangeRecordValueRequest(t.items[0].id, d.toDouble()))
        openTrack("身高")
        main.waitForText("14 cm")
        // Top edge in root coordinates; a smaller value is higher on screen, so 17 cm above 16 cm
        // means newest first.
        val top = { s: String -> compose.onAllNodesWithText(s).onLast().fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("17 cm") < top("16 cm"))
        // out of range (above 15) in the danger colour
        assertNotEquals(color("14 cm"), color("16 cm"))
        // Both values are above 15, so they share the danger colour.
        assertEquals(color("17 cm"), color("16 cm"))
        // The last node that scrolls to an index is the record list.
        val list = compose.onAllNodes(hasScrollToIndexAction()).onLast()
        // Index 16 is the last item reachable before more records load.
        list.performScrollToIndex(16)
        // the second page replaces the footer: 18 items
        until { runCatching { list.performScrollToIndex(17) }.isSuccess }
        // The oldest record arrives only with the second page, and the load-more footer is gone.
        main.waitForText("1 cm")
        compose.onNodeWithText("加载更多…").assertDoesNotExist()
    }

    @Test
    fun addEditStepAndDeleteRecords() {
        signedIn()
        val t = track("体重", number("体重", "kg"),
            ChangeItemDefRequest(name = "心情", itemType = "select", options = listOf("好", "差")),
            ChangeItemDefRequest(name = "标签", itemType = "multi_select", options = listOf("a", "b")))
        record(t, "2026-01-01", ChangeRecordValueRequest(t.items[0].id, 60.0))
        openTrack("体重")
        compose.onAllNodesWithContentDescription("添加记录").onLast().performClick()
        main.waitForText("添加记录")
        field("体重 · kg").performTextInput("58.5")
        // Each option is scrolled into view before it is tapped, since the form can be longer than
        // the screen.
        listOf("好", "a", "b").forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        compose.onNodeWithText("保存").performClick()
        until { store.records.size == 2 }
        val added = store.records[1]
        // A new record defaults to today's date.
        assertEquals(ago(0), added.recordDate)
        // Numbers come back in `numberValue`, the others in `textValue`. The multi-select text is
        // decoded before comparing to ["a", "b"].
        assertEquals(listOf(58.5, "好", listOf("a", "b")),
            added.values.map { it.numberValue ?: it.textValue }.let { listOf(it[0], it[1], ChangeFormatters.parseMultiSelectValues(it[2] as String)) })
        // the record page steps to the older record and back
        val edits = { until { compose.onAllNodesWithText("编辑").fetchSemanticsNodes().size == 3 } }
        edits()
        compose.onAllNodesWithText("编辑")[1].performClick()
        main.waitForText("编辑记录")
        compose.onNodeWithText("上一条").performClick()
        main.waitForText("60")
        compose.onNodeWithText("下一条").performClick()
        main.waitForText("58.5")
        // The record page is back on the new record, so the replacement edits 58.5 and not 60.
        field("体重 · kg").performTextReplacement("59")
        compose.onNodeWithText("保存").performClick()
        // Records keep their store order, so index 1 is still the record added by the UI.
        until { store.records[1].values[0].numberValue == 59.0 }
        // Shown as "59 kg" because whole numbers are formatted without decimals.
        main.waitForText("59 kg")
        edits()
        compose.onAllNodesWithText("编辑")[1].performClick()
        main.waitForText("删除记录")
        compose.onNodeWithText("删除记录").performScrollTo().performClick()
        // Deleting leaves only the seeded record, and the list drops 59 kg while 60 kg stays.
        until { store.records.size == 1 }
        until { compose.onAllNodesWithText("59 kg").fetchSemanticsNodes().isEmpty() }
        main.waitForText("60 kg")
    }

    @Test
    fun eachDisplaySettingIsSavedToTheTrack() {
        signedIn()
        val t = track("体重", number("体重", "kg"))
        openTrack("体重")
        compose.onNodeWithText("设置").performClick()
        main.waitForText("超出范围标红")
        val switches = compose.onAllNodes(isToggleable())
        // One check per switch, in the order the toggleable nodes appear on screen. Each expects
        // the flag to become false, so every switch starts on.
        val saved = listOf<(ChangeTrack) -> Boolean>({ !it.highlightOutOfRangeRed }, { !it.showOutOfRangeArrow }, { !it.showRecordTimeOfDay })
        // After each tap the test waits for the store, then settles before the next switch is
        // touched.
        saved.forEachIndexed { i, done ->
            switches[i].performScrollTo().performClick()
            until { done(store.tracks[0]) }
            settle()
        }
        assertEquals(listOf(false, false, false), store.tracks[0].let { listOf(it.highlightOutOfRangeRed, it.showOutOfRangeArrow, it.showRecordTimeOfDay) })
        // Each choice is saved on its own, checked by the field it sets.
        compose.onNodeWithText("表格").performScrollTo().performClick()
        until { store.tracks[0].detailViewMode == "table" }
        settle()
        compose.onNodeWithText("大").performScrollTo().performClick()
        until { store.tracks[0].tableLayoutSize == "large" }
        settle()
        // The last 体重 node is the item choice for the table header, not the track title.
        compose.onAllNodesWithText("体重").onLast().performScrollTo().performClick()
        until { store.tracks[0].tableHeaderItemDefId == t.items[0].id }
    }

    @Test
    fun trendChartShowsTheRangeAndKeepsTheChoice() {
        signedIn()
        val t = track("体重", number("体重", "kg"))
        val item = t.items[0].id
        runBlocking { repo.updateTrack(t.id, UpdateChangeTrackRequest(reportViews = listOf(ChangeReportView("trend", "time", listOf(item))))) }
        // one record in the last 7 days, 24 older ones: more than a page of points in the last 100 days
        (listOf(1L) + (10L..33L)).forEach { d -> record(t, ago(d), ChangeRecordValueRequest(item, 60.0 + d)) }
        openTrack("体重")
        // The first 查看 opens the trend report.
        compose.onAllNodesWithText("查看").onFirst().performClick()
        main.waitForText("横屏")
        // The default range holds many records, so the too-few-records notice is not shown.
        compose.onNodeWithText("至少需要 2 条记录").assertDoesNotExist()
        // the chart starts at its start, which asks for the older page: then there is no more to load
        until { compose.onAllNodesWithText("加载更早数据").fetchSemanticsNodes().isEmpty() }
        // The last 7 days hold one record, below the two a chart needs.
        compose.onNodeWithText("近7天").performClick()
        main.waitForText("至少需要 2 条记录")
        // The choice is stored per track id, so a later load of this track gets the 7-day range.
        assertEquals(ChangeTrendPrefs.RANGE_LAST_7, ChangeTrendPrefs(main.app).load(t.id).rangeKey)
    }
}
