package com.tordabex.app.ui.todo

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.tordabex.app.MainActivityRule
import com.tordabex.app.data.model.TodoItem
import com.tordabex.stub.TodoStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The todo jobs, each from MainActivity on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class TodoJobsTest {
    @get:Rule
    val main = MainActivityRule()
    private val compose get() = main.compose
    /**
     * The user is signed in during construction, so seed can write to this user's store before a
     * test calls open.
     */
    private val user = main.signedIn()
    private val stored: MutableList<TodoItem> get() = user.store("todo") { TodoStore() }.items

    // The date sheets open at the device's today, the lists count days in Shanghai: the device is put there.
    private val deviceZone = TimeZone.getDefault().also { TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")) }
    /**
     * Today as counted in Shanghai, the zone the device now uses, so "$today" matches the dates
     * the sheets and lists print.
     */
    private val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))

    /**
     * Puts back the zone kept in deviceZone, so later test classes see the original default.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    /**
     * The id equals the title, so edits can be traced by id. A start date fills both startDate and
     * endDate, completed follows completedAt, and createdAt and updatedAt share one value, by
     * default the current instant. The item is appended to stored.
     */
    private fun seed(title: String, start: LocalDate? = null, time: String? = null, note: String? = null,
                     completedAt: Instant? = null, updatedAt: String = Instant.now().toString()) =
        TodoItem(
            id = title, title = title, startDate = start?.toString(), endDate = start?.toString(), dueTime = time,
            note = note, completed = completedAt != null, completedAt = completedAt?.toString(),
            createdAt = updatedAt, updatedAt = updatedAt,
        ).also { stored += it }

    /**
     * Opens the module from home and waits for the "未完成" tab.
     */
    private fun open() = main.openModule("待办", "未完成")

    /**
     * Polls up to 10 000 ms, running main.idle before each check, until no node shows [text].
     */
    private fun gone(text: String) = compose.waitUntil(10_000) {
        main.idle()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /**
     * A long click opens the "待办操作" sheet, and [action] is then tapped in it.
     */
    private fun longPress(title: String, action: String) {
        compose.onNodeWithText(title).performTouchInput { longClick() }
        main.waitForText("待办操作")
        compose.onNodeWithText(action).performClick()
    }

    /** Saves the editor and waits for it to close. */
    private fun save() {
        // The wait also covers "保存中…", so it ends only once the editor has closed, not while the
        // button shows its in-progress label.
        compose.onNodeWithText("保存").performClick()
        compose.waitUntil(10_000) {
            main.idle()
            listOf("保存", "保存中…").all { compose.onAllNodesWithText(it).fetchSemanticsNodes().isEmpty() }
        }
    }

    /**
     * Swiping down refreshes, so an item seeded after the first load appears. After tokens are
     * revoked, a refresh shows the error while the list keeps what it had.
     */
    @Test
    fun openPullToRefreshAndAFailedLoadIsShown() {
        seed("买菜", today)
        open()
        main.waitForText("买菜")
        seed("做饭", today)
        // The swipe targets the scrollable node that contains "买菜", which is the list itself.
        val list = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("买菜")))
        list.performTouchInput { swipeDown() }
        main.waitForText("做饭")

        // Revoking the tokens makes the next load fail with the session-expired message.
        main.backend.revokeTokens(user)
        list.performTouchInput { swipeDown() }
        main.waitForText("未登录或登录已过期")
        compose.onNodeWithText("买菜").assertExists()
    }

    /**
     * Covers the editor's validation and its date and time rules, then a second add with only a
     * title.
     */
    @Test
    fun addFromTheTopBarWithDatesTimeAndNoteThenFromTheButtonWithNoDate() {
        open()
        compose.onNodeWithContentDescription("新增").performClick()
        main.waitForText("新建待办")
        compose.onNodeWithText("保存").performClick()
        // Saving with an empty title shows the error instead of closing; the next wait runs until
        // no node has a PaneTitle.
        main.waitForText("标题不能为空")
        // the toast covers the save button until it goes
        compose.waitUntil(10_000) { main.idle(); compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle)).fetchSemanticsNodes().isEmpty() }

        compose.onAllNodes(hasSetTextAction())[0].performTextInput("开会")
        // no time before a start date
        compose.onNodeWithText("请先选择日期").performScrollTo().performClick()
        // Without a date, the time row opens no time picker.
        compose.onNodeWithText("选择具体时间").assertDoesNotExist()
        compose.onNodeWithText("开始日期（可选）").performClick()
        main.waitForText("选择开始日期")
        // The start sheet opens at today, so confirming it unchanged sets today.
        compose.onNodeWithText("确定").performClick()
        // an end picked before the start (year 2000) is refused: the end stays the start
        compose.onAllNodesWithText("$today")[1].performClick()
        // Start and end now both show today; index 1 is the end field.
        main.waitForText("选择结束日期")
        // Scrolling the year list to index 0 lands on 2000, which the sheet shows before it is
        // confirmed.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("${today.year}"))).performScrollToIndex(0)
        main.waitForText("${today.withYear(2000)}")
        compose.onNodeWithText("确定").performClick()
        gone("选择结束日期")
        // With a date set the time row works, and confirming the picker unchanged gives 09:00, as
        // the list then shows.
        compose.onNodeWithText("不设置具体时间").performScrollTo().performClick()
        main.waitForText("选择具体时间")
        compose.onNodeWithText("确定").performClick()
        // The second text field is the note.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("带电脑")
        save()
        main.waitForText("$today · 09:00")
        assertEquals(listOf("开会", "$today", "$today", "09:00", "带电脑"),
            stored.single().run { listOf(title, startDate, endDate, dueTime, note) })

        // The "+" button opens the same editor; saving with only a title leaves date, time and
        // note null.
        compose.onNodeWithText("+").performClick()
        main.waitForText("新建待办")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("读书")
        save()
        main.waitForText("读书")
        val book = stored.single { it.title == "读书" }
        assertEquals(listOf(null, null, null, null), listOf(book.startDate, book.endDate, book.dueTime, book.note))
    }

    /**
     * Clearing the time keeps both dates, and clearing the dates afterwards leaves neither date
     * nor time.
     */
    @Test
    fun editClearsTheTimeThenTheDates() {
        // Seeded with today's date, a 07:00 time and a note.
        seed("跑步", today, "07:00", "五公里")
        open()
        longPress("跑步", "编辑")
        main.waitForText("编辑待办")
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("晨跑")
        compose.onNodeWithText("清除时间").performScrollTo().performClick()
        save()
        main.waitForText("晨跑")
        assertEquals(listOf("晨跑", "$today", "$today", null, "五公里"),
            stored.single().run { listOf(title, startDate, endDate, dueTime, note) })

        longPress("晨跑", "编辑")
        main.waitForText("编辑待办")
        compose.onNodeWithText("清除日期").performScrollTo().performClick()
        save()
        // Once no node shows today's date, the dates are gone from the list.
        gone("$today")
        // The id is still "跑步" after the title changed, so both saves updated the same item.
        assertEquals(listOf("跑步", null, null, null), stored.single().run { listOf(id, startDate, endDate, dueTime) })
    }

    /**
     * Toggling completion sets and clears completedAt and moves the item between the two tabs.
     */
    @Test
    fun completeMovesToTheCompletedTabAndBack() {
        seed("洗车", today)
        open()
        compose.onNodeWithContentDescription("标为完成").performClick()
        main.waitForText("暂无未完成待办")
        assertNotNull(stored.single().completedAt)
        compose.onNodeWithText("已完成").performClick()
        main.waitForText("洗车")
        compose.onNodeWithContentDescription("标为未完成").performClick()
        main.waitForText("该时间范围内暂无已完成待办")
        assertNull(stored.single().completedAt)
        compose.onNodeWithText("未完成").performClick()
        main.waitForText("洗车")
        compose.onNodeWithContentDescription("标为完成").assertExists()
    }

    /**
     * The first delete targets an item already removed from the store, so the call fails with
     * "待办不存在" and no success text. The second delete succeeds, shows "已删除" and empties the store.
     */
    @Test
    fun deleteShowsDeletedOnlyWhenTheCallSucceeds() {
        seed("扔垃圾", today)
        seed("浇花", today)
        open()
        longPress("浇花", "删除")
        main.waitForText("删除待办")
        stored.removeIf { it.title == "浇花" }
        compose.onNodeWithText("删除").performClick()
        main.waitForText("待办不存在")
        compose.onNodeWithText("已删除").assertDoesNotExist()

        longPress("扔垃圾", "删除")
        main.waitForText("删除待办")
        compose.onNodeWithText("删除").performClick()
        main.waitForText("已删除")
        gone("扔垃圾")
        assertEquals(emptyList<TodoItem>(), stored)
    }

    /**
     * The overdue, today and tomorrow groups each get a header with a count. Only today's group
     * starts expanded, and tapping a header toggles it.
     */
    @Test
    fun incompleteBucketsCollapseAllButToday() {
        seed("昨天的", today.minusDays(1))
        seed("今天的", today)
        seed("明天的", today.plusDays(1))
        open()
        main.waitForText("今天的")
        listOf("已过期 · 1", "今天 · 1", "明天 · 1").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("昨天的").assertDoesNotExist()
        compose.onNodeWithText("明天的").assertDoesNotExist()
        compose.onNodeWithText("已过期 · 1").performClick()
        main.waitForText("昨天的")
        compose.onNodeWithText("今天 · 1").performClick()
        gone("今天的")
    }

    /**
     * The completed tab's range chips filter by completion time, and a custom range is built from
     * two sheets.
     */
    @Test
    fun completedTabFiltersAndACustomRangeFromTwoSheets() {
        seed("交电费", completedAt = Instant.now())
        // Completed 3 × 86 400 s ago, so it falls outside the first range shown and outside
        // yesterday's, but inside the last seven days.
        seed("交房租", completedAt = Instant.now().minusSeconds(3 * 86_400))
        open()
        compose.onNodeWithText("已完成").performClick()
        main.waitForText("交电费")
        compose.onNodeWithText("交房租").assertDoesNotExist()
        compose.onNodeWithText("昨天").performClick()
        main.waitForText("该时间范围内暂无已完成待办")
        compose.onNodeWithText("近7天").performClick()
        main.waitForText("交房租")

        // Both custom sheets open at today and are confirmed unchanged, so the range covers only
        // today. The older item drops out, the newer one stays, and the selected node shows
        // today's date.
        compose.onNodeWithText("自定义时间").performScrollTo().performClick()
        main.waitForText("自定义开始日期")
        compose.onNodeWithText("确定").performClick()
        main.waitForText("自定义结束日期")
        compose.onNodeWithText("确定").performClick()
        gone("交房租")
        compose.onNodeWithText("交电费").assertExists()
        compose.onNode(hasText("$today") and isSelected()).assertExists()
    }

    /**
     * Seeds five open items with increasing updatedAt plus one completed item, then checks home
     * rather than the module.
     */
    @Test
    fun homeCardShowsTheMostRecentlyChangedOpenTodos() {
        (1..5).forEach { seed("事$it", updatedAt = "2026-01-0${it}T00:00:00Z") }
        seed("做完的", completedAt = Instant.now())
        main.start()
        // Home's card lists open items prefixed "○ ". The four most recently updated appear; the
        // oldest and the completed one do not.
        main.waitForText("○ 事5")
        listOf("○ 事4", "○ 事3", "○ 事2").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("○ 事1").assertDoesNotExist()
        compose.onNodeWithText("○ 做完的").assertDoesNotExist()
    }
}
