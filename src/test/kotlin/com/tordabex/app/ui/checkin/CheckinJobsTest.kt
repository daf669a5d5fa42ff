/*
 * Drives the check-in screens end to end through MainActivityRule and checks both what the screen
 * shows and what lands in the CheckinStore. Each test first seeds the store of a signed-in user
 * through seed, item and log, then opens the "打卡计划" module, so the first screen is built from
 * those lists. Later steps tap nodes found by text, content description or sibling text. Their
 * effects are awaited with until, which polls a condition for up to 20 seconds, before the store
 * fields are compared. today is taken once in the Asia/Shanghai zone, and every date key a test
 * builds comes from it through CheckinStats.toDateKey.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.tordabex.app.MainActivityRule
import com.tordabex.app.data.model.CheckinDetailCellStatus
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinPerson
import com.tordabex.app.domain.CheckinStats
import com.tordabex.stub.CheckinStore
import com.tordabex.stub.UserData
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The check-in jobs, each from MainActivity on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class CheckinJobsTest {
    @get:Rule
    val main = MainActivityRule()
    private val compose get() = main.compose
    private val zone = ZoneId.of("Asia/Shanghai")
    /**
     * Fixed when the test instance is built, so every key and title within one test uses the same
     * date.
     */
    private val today = LocalDate.now(zone)
    /**
     * Set by seed, or directly in itemsCreateEditDeleteAndLimit. viewModel reads user.id, so one
     * of these must run before it.
     */
    private lateinit var user: UserData

    /** The stand-in's check-in data of a signed-in user, with one person "我". */
    private fun seed(): CheckinStore {
        user = main.signedIn()
        // The lambda supplies the store only when none exists yet; itemsCreateEditDeleteAndLimit
        // later fetches the same store with an empty factory. The person added here becomes
        // persons[0], which every item helper call uses as the owner.
        return user.store("checkin") { CheckinStore().also { it.persons += CheckinPerson(it.id(), "我", 0, "t", "t") } }
    }

    /**
     * Appends the item to items and also returns it, so a test can log against it. count becomes
     * executionCount, days becomes scheduleDays, and time goes in the fifth position, which the 晚读
     * case uses as the earliest check-in time.
     */
    private fun CheckinStore.item(name: String, type: String = "daily", count: Int = 1, time: String? = null, days: String? = null) =
        CheckinItem(id(), persons[0].id, name, type, time, scheduleDays = days, executionCount = count, createdAt = "t", updatedAt = "t")
            .also { items += it }

    private fun CheckinStore.log(item: CheckinItem, date: LocalDate, count: Int = 1) {
        // The key comes from CheckinStats.toDateKey, the same function the assertions use, so the
        // log dates and the expected dates always compare equal.
        logs += CheckinLog(id(), item.id, CheckinStats.toDateKey(date), count, "t", "t")
    }

    /**
     * Calls main.idle() before each evaluation of cond. waitUntil throws once 20 000 ms pass
     * without cond turning true.
     */
    private fun until(cond: () -> Boolean) = compose.waitUntil(20_000) { main.idle(); cond() }
    /**
     * Used for closed sheets and for short-lived messages, which cover parts of the page until
     * they go.
     */
    private fun gone(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /** Scrolls the list that holds [text] (the main list, a sheet) until it shows. */
    private fun scrollTo(text: String) {
        // The main list and any open sheet can each expose a scroll-to-node action, so each one is
        // tried in turn.
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        val n = lists.fetchSemanticsNodes().size
        // performScrollToNode throws when a list holds no node matching the text. runCatching
        // turns that throw into a failure, and any stops at the first list that succeeds.
        val found = (0 until n).any { runCatching { lists[it].performScrollToNode(hasText(text)) }.isSuccess }
        check(found) { "no list holds $text" }
    }

    /** The action button of the plan card of [item]. */
    private fun cardButton(item: String): SemanticsNodeInteraction =
        compose.onNode(hasClickAction() and hasAnySibling(hasText(item)))

    private fun addPlan() {
        compose.onNodeWithContentDescription("签到").performClick()
        main.waitForText("按日、按周或按月重复的打卡事项")
        click("按日、按周或按月重复的打卡事项")
    }

    private fun viewModel(): CheckinViewModel {
        var vm: CheckinViewModel? = null
        // onActivity runs the block on the activity before returning, so vm is already set when it
        // is unwrapped. The key checkin-<user id> selects that entry in the activity's
        // ViewModelStore.
        main.scenario!!.onActivity { vm = ViewModelProvider(it)["checkin-${user.id}", CheckinViewModel::class.java] }
        return vm!!
    }

    @Test
    fun openShowsTodayPlanAndOverview() {
        val d = seed()
        // A second person, given index 1. The checks below expect "我" to stay the active person.
        d.persons += CheckinPerson(d.id(), "妈妈", 1, "t", "t")
        // Four check-ins are required and one is logged today, so the card reads 1/4.
        val water = d.item("喝水", count = 4)
        d.log(water, today)
        // scheduleDays holds only tomorrow's ISO day number (1–7), so this item is not due today.
        // It counts in "今日休息（1）", but its name is not shown.
        d.item("明天跑", "weekdays", days = "${today.plusDays(1).dayOfWeek.value}")
        main.openModule("打卡计划", "喝水")
        // the first person is active
        compose.onNodeWithText("我").assertExists()
        compose.onNodeWithText("全天 · 连续 0 天").assertExists()
        compose.onNodeWithText("1/4").assertExists()
        compose.onNodeWithText("照着做就好，一项一项完成").assertExists()
        // 0/1 counts fully done plans among today's due plans: only 喝水 is due, and it is at 1/4.
        compose.onNode(hasText("0/1") and hasAnySibling(hasText("今日完成"))).assertExists()
        scrollTo("今日休息（1）")
        compose.onNodeWithText("明天跑").assertDoesNotExist()
    }

    @Test
    fun personsAddSwitchRenameDeleteUpToTheLimit() {
        val d = seed()
        d.item("喝水")
        // Adds three more persons with indexes 1 to 3, giving four. 小明 added through the UI makes
        // five, which is the limit the add sheet reports below.
        listOf("甲", "乙", "丙").forEachIndexed { i, n -> d.persons += CheckinPerson(d.id(), n, i + 1, "t", "t") }
        main.openModule("打卡计划", "喝水")

        compose.onNodeWithContentDescription("切换人员").performClick()
        click("新增人员")
        compose.onNodeWithText("姓名").performTextInput("小明")
        click("保存")
        until { d.persons.any { it.name == "小明" } }
        // the new person is active: no plan yet
        main.waitForText("新建计划")
        compose.onNodeWithContentDescription("切换人员").performClick()
        // onLast picks the "我" entry in the open switcher, not any earlier node with the same
        // text.
        compose.onAllNodesWithText("我").onLast().performClick()
        main.waitForText("喝水")

        // five persons: the add sheet refuses
        compose.onNodeWithContentDescription("切换人员").performClick()
        click("新增人员")
        main.waitForText("打卡人员数量已达上限（5）")
        main.back()

        compose.onNodeWithContentDescription("切换人员").performClick()
        click("管理人员")
        // Renames the last person in the management list to 小红. That person is then deleted, and
        // the wait at the end expects four persons left.
        compose.onAllNodesWithText("重命名").onLast().performScrollTo().performClick()
        compose.onAllNodesWithText("姓名").onLast().performTextReplacement("小红")
        click("确定")
        main.waitForText("小红")
        compose.onAllNodesWithContentDescription("删除").onLast().performScrollTo().performClick()
        main.waitForText("确定删除「小红」及其全部打卡计划与记录吗？")
        click("删除")
        until { d.persons.size == 4 && d.persons.none { it.name == "小红" } }
    }

    @Test
    fun itemsCreateEditDeleteAndLimit() {
        // No seed here: the module itself creates the store and its single person "我", as the
        // assertion just below checks.
        user = main.signedIn()
        main.openModule("打卡计划", "新建计划")
        // a new user has one person
        val d = user.store("checkin") { CheckinStore() }
        assertEquals(listOf("我"), d.persons.map { it.name })
        addPlan()
        main.waitForText("新建打卡计划")
        compose.onNodeWithText("名称").performTextInput("阅读")
        click("指定星期")
        // 指定星期 is chosen with no day ticked, so the save is refused with "请至少选择一天".
        click("保存")
        // the form's error stays, its message goes
        until { compose.onAllNodesWithText("请至少选择一天").fetchSemanticsNodes().size == 1 }
        // Ticks today's weekday, so the new plan is due today and its card later reads 0/2.
        click(WEEKDAY_OPTIONS.first { it.first == today.dayOfWeek.value }.second)
        compose.onNodeWithText("每日执行次数").performScrollTo().performTextReplacement("2")
        // The time picker is confirmed without changes, and the saved availableTime is 08:00.
        compose.onNodeWithText("可打卡时间").performScrollTo().performClick()
        click("确定")
        compose.onAllNodesWithText("每周").onLast().performScrollTo().performClick()
        // One allowed miss within the 每周 period, stored as allowedMissPeriod "weekly" and
        // allowedMissCount 1.
        compose.onNodeWithText("允许缺卡次数").performScrollTo().performTextInput("1")
        click("保存")
        until { d.items.isNotEmpty() }
        val made = d.items.single()
        assertEquals(
            listOf("阅读", "weekdays", "${today.dayOfWeek.value}", 2, "08:00", "weekly", 1),
            listOf(made.name, made.scheduleType, made.scheduleDays, made.executionCount, made.availableTime, made.allowedMissPeriod, made.allowedMissCount),
        )
        gone("新建打卡计划")
        main.waitForText("打卡项已创建")
        gone("打卡项已创建")
        main.waitForText("0/2")

        compose.onNodeWithContentDescription("查看窗口").performClick()
        main.waitForText("打卡管理")
        click("编辑")
        main.waitForText("编辑打卡计划")
        compose.onNode(hasSetTextAction() and hasText("阅读")).performTextReplacement("读书")
        click("每天")
        click("保存")
        until { d.items.single().name == "读书" }
        gone("编辑打卡计划")
        // After switching to 每天, the saved item has scheduleType daily and no availableTime.
        assertEquals(listOf("daily", null), d.items.single().let { listOf(it.scheduleType, it.availableTime) })
        main.waitForText("打卡管理")
        click("删除")
        compose.onAllNodesWithText("删除").onLast().performClick()
        until { d.items.isEmpty() }
        // the messages stand over the editor's save button until they go
        listOf("打卡项已更新", "打卡项已删除").forEach { main.waitForText(it); gone(it) }

        // at the limit the editor refuses
        synchronized(d) { repeat(20) { d.item("项$it") } }
        // Leaves the module and reopens it, so the list is shown again with the twenty new items,
        // awaited through 项0.
        main.back()
        main.back()
        compose.onNodeWithText("打卡计划").performClick()
        main.waitForText("项0")
        addPlan()
        compose.onNodeWithText("名称").performTextInput("多一项")
        click("保存")
        main.waitForText("该人员的打卡项数量已达上限（20）")
        assertEquals(20, d.items.size)
    }

    @Test
    fun checkInCountsUpUndoesAndGates() {
        // Skipped from 23:58 on, so the 23:59 item is still closed and today does not roll over
        // during the test.
        assumeTrue(LocalTime.now(zone).isBefore(LocalTime.of(23, 58)))
        val d = seed()
        val water = d.item("喝水", count = 2)
        // Yesterday's log is full (2 of 2). After two taps today the streak reads 连续 2 天.
        d.log(water, today.minusDays(1), 2)
        d.item("晚读", time = "23:59")
        val run = d.item("周跑", "weekly")
        // other is the start of the current weekly period, or the next day when that start is
        // today. Either way it is a day of this week other than today. Example: if periodStart
        // returns today, other is today plus one.
        val other = CheckinStats.periodStart("weekly", today).let { if (it == today) it.plusDays(1) else it }
        // One log this week already completes 周跑, so tapping it only reports 本周已完成打卡.
        d.log(run, other)
        // 周读 has logs on other and on today. The tap at 240 withdraws only today's log, leaving
        // the key of other.
        val read = d.item("周读", "weekly").also { d.log(it, other); d.log(it, today) }
        main.openModule("打卡计划", "晚读")

        cardButton("晚读").performClick()
        main.waitForText("尚未到可打卡时间（23:59 起）")
        scrollTo("周跑")
        cardButton("周跑").performClick()
        main.waitForText("本周已完成打卡")

        cardButton("喝水").performClick()
        main.waitForText("1/2")
        cardButton("喝水").performClick()
        main.waitForText("2/2")
        assertEquals(2, d.logs.single { it.itemId == water.id && it.checkDate == CheckinStats.toDateKey(today) }.count)
        compose.onNode(hasText("全天 · 连续 2 天")).assertExists()
        // a tap on the done item undoes today's check-in
        cardButton("喝水").performClick()
        main.waitForText("0/2")
        until { d.logs.none { it.itemId == water.id && it.checkDate == CheckinStats.toDateKey(today) } }
        // a weekly item checked today takes back today's check-in
        scrollTo("周读")
        cardButton("周读").performClick()
        main.waitForText("已撤回今日打卡")
        assertEquals(listOf(CheckinStats.toDateKey(other)), d.logs.filter { it.itemId == read.id }.map { it.checkDate })
    }

    @Test
    fun calendarExpandsAndPagesWithEachDaysLevel() {
        val d = seed()
        d.log(d.item("跑步"), today)
        main.openModule("打卡计划", "跑步")
        // One complete day out of days, truncated. Example: a Wednesday (day value 3) gives 100.0
        // / 3 = 33.3, shown as 33%.
        val rate = { days: Int -> "全部完成天数占比：${(100.0 / days).toInt()}%" }
        scrollTo("展开")
        compose.onNodeWithText(CheckinStats.formatWeekTitle(today)).assertExists()
        // The week view counts days up to today. The previous week has no logs, so it reads 0%.
        compose.onNodeWithText(rate(today.dayOfWeek.value)).assertExists()
        compose.onNodeWithContentDescription("上一页").performClick()
        compose.onNodeWithText(CheckinStats.formatWeekTitle(today.minusWeeks(1))).assertExists()
        compose.onNodeWithText("全部完成天数占比：0%").assertExists()
        // Returns to the current week before expanding, so the month view opens on this month.
        compose.onNodeWithContentDescription("下一页").performClick()
        click("展开")
        val month = YearMonth.from(today)
        scrollTo(CheckinStats.formatMonthTitle(month))
        // The month view divides by dayOfMonth. On the 10th with one full day it reads 10%.
        compose.onNodeWithText(rate(today.dayOfMonth)).assertExists()
        compose.onNodeWithContentDescription("上一页").performClick()
        compose.onNodeWithText(CheckinStats.formatMonthTitle(month.minusMonths(1))).assertExists()
        compose.onNodeWithText("全部完成天数占比：0%").assertExists()
    }

    @Test
    fun detailShowsChosenItemsOverTheRange() {
        val d = seed()
        val a = d.item("甲项")
        // Two check-ins needed and one logged, so today's cell for 乙项 is PARTIAL, while 甲项 (1 of
        // 1) is DONE.
        d.item("乙项", count = 2).also { d.log(it, today) }
        d.log(a, today)
        main.openModule("打卡计划", "乙项")
        scrollTo("明细")
        click("明细")
        main.waitForText("打卡明细")
        // Read only after the detail page is open. From here, detailMatrix() on this instance is
        // what the assertions inspect.
        val vm = viewModel()
        compose.onAllNodesWithText("甲项").onLast().assertExists()
        val week = CheckinStats.detailRangeDates(CheckinStats.DetailRange.WEEK, today)
        assertEquals(week.map { CheckinStats.toDateKey(it) }, vm.detailMatrix().dates)
        // Today's column within the week range. Rows follow the seeding order: 甲项, then 乙项.
        val todayIndex = week.indexOf(today)
        assertEquals(
            listOf(CheckinDetailCellStatus.DONE, CheckinDetailCellStatus.PARTIAL),
            vm.detailMatrix().rows.map { it.cells[todayIndex] },
        )
        click("近15天")
        until { vm.detailMatrix().dates.size == 15 }
        // With 15 dates, the first column is today minus 14 days.
        compose.onNodeWithText(CheckinStats.formatDetailDateHeader(CheckinStats.toDateKey(today.minusDays(14)), today)).assertExists()

        compose.onNodeWithText("全部打卡").performScrollTo().performClick()
        main.waitForText("筛选打卡项")
        // The ancestor condition restricts the click to the 甲项 entry inside the filter sheet. The
        // tap deselects it and leaves one chosen item, 乙项.
        compose.onNode(hasClickAction() and hasText("甲项") and hasAnyAncestor(hasAnyDescendant(hasText("筛选打卡项")))).performClick()
        main.waitForText("已选：1项")
        assertEquals(listOf("乙项"), vm.detailMatrix().rows.map { it.itemName })
        click("全选")
        main.waitForText("已选：全部打卡（2项）")
        assertEquals(2, vm.detailMatrix().rows.size)
    }
}
