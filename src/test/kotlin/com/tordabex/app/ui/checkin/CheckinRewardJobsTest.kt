/*
 * Runs the reward flows of the check-in module through MainActivityRule on a screen 1600dp tall,
 * so lists need no scrolling. Each test seeds person 我 with the daily item 跑步, then appends rules,
 * logs or reward instances with the rule and reward helpers before opening the module. Both
 * helpers take persons[0] as the owner, and rule also links items[0]. UI actions are awaited
 * through until, gone and message, and then the rule and instance fields in the store and the card
 * texts are checked.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.tordabex.app.MainActivityRule
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinPerson
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.domain.CheckinStats
import com.tordabex.stub.CheckinStore
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The check-in reward jobs, each from MainActivity on the stand-ins. A tall screen shows each list whole. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CheckinRewardJobsTest {
    @get:Rule
    val main = MainActivityRule()
    private val compose get() = main.compose
    private val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))
    private fun key(d: LocalDate) = CheckinStats.toDateKey(d)

    /** A signed-in user's check-in data on the stand-in: person "我" with the daily item "跑步". */
    private fun seed(): Pair<CheckinStore, CheckinItem> {
        // Person first, then the item, because the item takes persons[0].id as its owner.
        val d = main.signedIn().store("checkin") { CheckinStore() }
        d.persons += CheckinPerson(d.id(), "我", 0, "t", "t")
        val run = CheckinItem(d.id(), d.persons[0].id, "跑步", "daily", createdAt = "t", updatedAt = "t")
        d.items += run
        return d to run
    }

    /**
     * Every rule counts cumulative check-ins, never expires, and starts counting from yesterday. A
     * log dated yesterday therefore already counts toward target when the page loads.
     */
    private fun CheckinStore.rule(name: String, target: Int, mode: String = "once", enabled: Boolean = true) {
        rules += RewardRule(
            id(), persons[0].id, items[0].id, name, achieveType = "cumulative", targetCount = target, rewardMode = mode,
            validityType = "forever", enabled = enabled, progressStartDate = key(today.minusDays(1)), createdAt = "t", updatedAt = "t",
        )
    }

    /**
     * A null expires means no expiry date, which the page shows as 长期有效. granted also fills
     * createdAt and updatedAt.
     */
    private fun CheckinStore.reward(name: String, expires: LocalDate?, granted: String = "t") {
        instances += RewardInstance(
            id(), personId = persons[0].id, name = name, status = "pending", grantedAt = granted, grantDate = key(today),
            expiresOn = expires?.let(::key), createdAt = granted, updatedAt = granted,
        )
    }

    private fun until(cond: () -> Boolean) = compose.waitUntil(20_000) { main.idle(); cond() }
    private fun gone(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /** Waits for a message and for it to go (it stands over the bottom of the page meanwhile). */
    private fun message(text: String) { main.waitForText(text); gone(text) }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * fetchSemanticsNode requires exactly one node with this text. A smaller top means the node
     * sits higher on the screen.
     */
    private fun top(text: String) = compose.onNode(hasText(text)).fetchSemanticsNode().boundsInRoot.top
    /** The button [label] on the card of [name]. */
    private fun on(name: String, label: String): SemanticsNodeInteraction =
        compose.onNode(hasClickAction() and hasText(label) and hasAnySibling(hasText(name, substring = true)))

    @Test
    fun rulesCreateEditDisableAndDelete() {
        val (d, run) = seed()
        main.openModule("打卡计划", "跑步")
        compose.onNodeWithContentDescription("签到").performClick()
        main.waitForText("指定打卡项达标后自动发放奖励")
        click("指定打卡项达标后自动发放奖励")
        main.waitForText("新建奖励规则")
        compose.onNodeWithText("奖励名称").performTextInput("看电影")
        // hasSetTextAction picks the editable field, not other nodes that carry the same label
        // text.
        compose.onNode(hasSetTextAction() and hasText("目标（天）")).performTextReplacement("3")
        click("重复发放")
        click("限定天数")
        compose.onNode(hasSetTextAction() and hasText("有效天数")).performTextReplacement("5")
        click("保存")
        until { d.rules.isNotEmpty() }
        val r = d.rules.single()
        // Creating with 重复发放, 限定天数 and 5 stores rewardMode repeat, validityType days and
        // validityDays 5.
        assertEquals(
            listOf(d.persons[0].id, run.id, "看电影", "cumulative", 3, "repeat", "days", 5),
            listOf(r.personId, r.linkedItemId, r.name, r.achieveType, r.targetCount, r.rewardMode, r.validityType, r.validityDays),
        )
        message("奖励规则已创建")
        main.waitForText("累计完成 0/3 天")

        compose.onNodeWithContentDescription("钥匙").performClick()
        main.waitForText("关联「跑步」 · 有效 5 天")
        // onLast takes the last clickable node with this name, the entry in the rules list.
        compose.onAllNodes(hasClickAction() and hasText("看电影")).onLast().performClick()
        main.waitForText("编辑奖励规则")
        compose.onNode(hasSetTextAction() and hasText("看电影")).performTextReplacement("看两场电影")
        click("保存")
        until { d.rules.single().name == "看两场电影" }
        message("奖励规则已更新")
        // Assumes a single toggleable node on the page: the rule's enabled switch.
        compose.onNode(isToggleable()).performClick()
        until { !d.rules.single().enabled }
        click("删除")
        main.waitForText("确定删除「看两场电影」吗？已发放的奖励不受影响。")
        compose.onAllNodesWithText("删除").onLast().performClick()
        until { d.rules.isEmpty() }
        main.waitForText("暂无奖励规则")
    }

    @Test
    fun checkInsUpToTheTargetGrantRewards() {
        val (d, run) = seed()
        d.logs += CheckinLog(d.id(), run.id, key(today.minusDays(1)), 1, "t", "t")
        // With yesterday's log, 一次 (target 2) stands at 1/2. 重复 (target 1, repeat) is granted once
        // when the page loads.
        d.rule("一次", 2)
        d.rule("重复", 1, mode = "repeat")
        d.rule("停用", 1, enabled = false)
        main.openModule("打卡计划", "跑步")
        // yesterday's check-in granted "重复" once already on loading
        main.waitForText("累计完成 1/2 天")
        main.waitForText("已停用")
        // Today's check-in brings 一次 to 2 and grants it, and grants 重复 a second time. Hence three
        // instances in the order 重复, 一次, 重复, with nothing from the disabled rule.
        on("跑步", "打卡").performClick()
        main.waitForText("已完成")
        until { d.instances.size == 3 }
        assertEquals(listOf("重复", "一次", "重复"), d.instances.map { it.name })
        assertTrue(d.instances.all { it.status == "pending" && it.expiresOn == null })
        main.waitForText("待使用 · ${key(today)} 获得 · 长期有效")
        // single() fails unless exactly one node reads 累计完成 0/1 天.
        compose.onAllNodesWithText("累计完成 0/1 天").fetchSemanticsNodes().single()
        assertTrue(d.rules.first { it.name == "一次" }.finished)
    }

    @Test
    fun rewardIsUsedUnusedAndExtendedAndExpires() {
        val (d, _) = seed()
        d.reward("看电影", today.plusDays(2))
        // Expired yesterday, so it is absent from the pending list and appears in history as 已过期.
        d.reward("旧奖励", today.minusDays(1))
        main.openModule("打卡计划", "看电影")
        compose.onNodeWithText("旧奖励").assertDoesNotExist()
        on("看电影", "使用").performClick()
        until { d.instances.first { it.name == "看电影" }.status == "used" }
        message("奖励已使用")
        click("历史")
        main.waitForText("奖励历史")
        main.waitForText("已过期 · ${key(today)} 获得 · ${key(today.minusDays(1))} 到期")
        on("看电影", "撤销使用").performClick()
        until { d.instances.first { it.name == "看电影" }.status == "pending" }
        main.back()
        main.waitForText("延期")
        on("看电影", "延期").performClick()
        main.waitForText("延期「看电影」")
        // 0 days is refused with a message, and the reward stays open for the second attempt.
        compose.onNode(hasSetTextAction() and hasText("延期天数")).performTextReplacement("0")
        click("确定")
        message("延期天数需大于 0")
        on("看电影", "延期").performClick()
        compose.onNode(hasSetTextAction() and hasText("延期天数")).performTextReplacement("3")
        click("确定")
        // Three more days move the expiry from today + 2 to today + 5.
        until { d.instances.first { it.name == "看电影" }.expiresOn == key(today.plusDays(5)) }
        until { compose.onAllNodes(hasText("${key(today.plusDays(5))} 到期", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun pendingRewardsBySoonestExpiryAndHistoryByLastChange() {
        val (d, _) = seed()
        d.reward("长期", null, "2026-01-01T00:00:00.000Z")
        d.reward("十天", today.plusDays(10))
        d.reward("两天", today.plusDays(2))
        d.reward("五天", today.plusDays(5))
        main.openModule("打卡计划", "五天")
        // Pending rewards must already stand in order of soonest expiry, with no expiry last.
        // Their top offsets are therefore expected to be ascending.
        val order = listOf("两天", "五天", "十天", "长期").map { top(it) }
        assertEquals(order.sorted(), order)
        on("十天", "使用").performClick()
        message("奖励已使用")
        on("两天", "使用").performClick()
        message("奖励已使用")
        click("历史")
        main.waitForText("奖励历史")
        // 两天 was used after 十天, so in history it stands above 十天.
        assertTrue(top("两天") < top("十天"))
    }
}
