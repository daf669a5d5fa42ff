/*
 * Runs the accounting screens end to end through MainActivityRule, against the accounting store of
 * a signed-in user on the stub backend. Each test seeds ledgers and entries straight into that
 * store, opens the module with openModule, and waits on visible text before every action. It then
 * checks both what the screen shows and what the store holds. The top-level helpers here are
 * shared with the other accounting tests: they seed entries, scroll lists, find text fields by
 * label and wait. Waiting goes through until, which moves the main looper's clock, because toasts
 * and closing dialogs run on delayed main-thread tasks that only fire when that clock advances.
 */
package com.tordabex.app.ui.accounting

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.tordabex.app.MainActivityRule
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.AccountingLedger
import com.tordabex.stub.AccountingStore
import com.tordabex.stub.StubBackend
import com.tordabex.stub.addLedger
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A stored entry of the stand-in in [ledger], under the category named [category] if any. */
internal fun AccountingStore.entry(
    ledger: AccountingLedger, type: String, amount: Double, date: String, category: String? = null,
    recordKind: String? = null, status: String = "confirmed", note: String? = null,
) = AccountingEntry(
    id = id("e"), ledgerId = ledger.id, entryType = type, amount = amount, entryDate = date, note = note,
    categoryId = categories.firstOrNull { it.ledgerId == ledger.id && it.name == category }?.id,
    recordKind = recordKind, status = status, createdAt = StubBackend.isoNow(), updatedAt = StubBackend.isoNow(),
).also { entries += it }

/**
 * Today in the Asia/Shanghai zone, recomputed on each read; seeded dates are derived from it, so
 * every check stays relative to the day of the run.
 */
internal val today: LocalDate get() = LocalDate.now(ZoneId.of("Asia/Shanghai"))

/** Scrolls the list that holds [text] to it. */
internal fun SemanticsNodeInteractionsProvider.scrollTo(text: String) {
    // Every scrollable node on screen is tried in turn, and the first list able to scroll to a
    // node holding text wins.
    val lists = onAllNodes(hasScrollAction())
    val n = lists.fetchSemanticsNodes().size
    // performScrollToNode throws when the list has no such node, so each attempt is wrapped.
    // Because any stops at the first success, later lists are left alone. If no list succeeds,
    // check fails with the text.
    check((0 until n).any { runCatching { lists[it].performScrollToNode(hasText(text)) }.isSuccess }) { "no list holds $text" }
}

/**
 * hasText matches a field's label as well as its current text, so the same helper also finds a
 * filled field by its value, as the edit steps do.
 */
internal fun SemanticsNodeInteractionsProvider.field(label: String) = onNode(hasSetTextAction() and hasText(label))

/** Waits for [cond], moving the main looper's clock so that delays on the main thread (toasts, then closing) run out. */
internal fun MainActivityRule.until(cond: () -> Boolean) = compose.waitUntil(10_000) {
    // Each poll moves the main looper's clock 20 ms forward and runs what falls due, then tests
    // cond; waitUntil gives up after 10 seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    cond()
}

/**
 * Counts matches with fetchSemanticsNodes, so the wait works whether one or several nodes show the
 * text.
 */
internal fun MainActivityRule.waitFor(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

internal fun MainActivityRule.waitGone(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** The accounting jobs, from MainActivity on the stand-ins: home -> 记账 -> the job. */
@RunWith(RobolectricTestRunner::class)
class AccountingJobsTest {
    @get:Rule
    val main = MainActivityRule()
    private val compose get() = main.compose

    /** Waits until the list holds [text], scrolled to it. */
    private fun shown(text: String) = main.until { runCatching { compose.scrollTo(text) }.isSuccess }

    /**
     * The accounting store of the user from main.signedIn(), built with AccountingStore() when
     * absent; tests seed it before the module opens and read the same store back afterwards.
     */
    private fun store() = main.signedIn().store("accounting") { AccountingStore() }

    @Test
    fun openShowsOverviewAndDaysWithoutPendingOrContactRecords() {
        val s = store()
        val daily = s.addLedger("日常")
        val trip = s.addLedger("旅行")
        val day = today.toString()
        s.entry(daily, "expense", 30.0, day, "餐饮")
        s.entry(daily, "income", 100.0, day, "工资")
        // The pending 7 and the 500 lent are both left out of the totals. That gives a balance of
        // 100 − 30 − 50 = 20, month income 100, month expense 30 and a net of 70.
        s.entry(daily, "expense", 7.0, day, "餐饮", status = "pending_auto")
        s.entry(daily, "expense", 500.0, day, "借出", recordKind = "debt_lend")
        s.entry(daily, "expense", 50.0, today.minusMonths(2).toString(), "交通")
        // This 999 sits in the other ledger, so it must not appear while 日常 is the open ledger.
        s.entry(trip, "expense", 999.0, day)
        main.openModule("记账", "本月收入")
        main.waitFor("日常")
        // balance, this month's income, expense and net
        listOf("¥20.00", "¥100.00", "¥30.00", "¥70.00").forEach { compose.onNodeWithText(it).assertExists() }
        // Today's day group sums the same confirmed 100 and 30.
        compose.onNodeWithText("收 ¥100.00  支 ¥30.00").assertExists()
        // The day two months back is further down the list; its group holds income 0 and expense
        // 50.
        compose.scrollTo("收 ¥0.00  支 ¥50.00")
        compose.onNodeWithText("-¥999.00").assertDoesNotExist()
    }

    @Test
    fun ledgersFromTheTitleBar() {
        val s = store()
        // A cap of two ledgers, so creating 旅行 brings the store to the limit.
        s.maxLedgers = 2
        val daily = s.addLedger("日常")
        s.entry(daily, "expense", 30.0, today.toString(), "餐饮")
        main.openModule("记账", "本月收入")
        main.waitFor("日常")
        // the last ledger can't be deleted
        compose.onNodeWithText("日常").performClick()
        compose.onNodeWithText("管理账本").performClick()
        main.waitFor("账本管理")
        compose.onNodeWithText("删除").assertDoesNotExist()
        main.back()
        main.waitGone("账本管理")

        compose.onNodeWithText("日常").performClick()
        compose.onNodeWithText("新建账本").performClick()
        main.waitFor("账本名称")
        // Saving with an empty name keeps the dialog open, which the field lookup after idling
        // confirms.
        compose.onNodeWithText("保存").performClick()
        main.idle()
        compose.field("账本名称").assertExists()
        compose.field("账本名称").performTextInput("旅行")
        compose.onNodeWithText("保存").performClick()
        main.until { s.ledgers.size == 2 }
        main.waitGone("账本名称")
        // The new ledger is appended after the existing one, in store order.
        assertEquals(listOf("日常", "旅行"), s.ledgers.map { it.name })

        // at the limit it says so and sends nothing
        compose.onNodeWithText("日常").performClick()
        compose.onNodeWithText("新建账本").performClick()
        // At the cap, the dialog shows the limit as soon as it opens, and saving only raises a
        // toast with the same text; the store stays at two.
        main.waitFor("账本数量已达上限（2）")
        compose.field("账本名称").performTextInput("再来")
        compose.onNodeWithText("保存").performClick()
        main.until { ShadowToast.getTextOfLatestToast() == "账本数量已达上限（2）" }
        assertEquals(2, s.ledgers.size)
        compose.onNodeWithText("取消").performClick()
        main.waitGone("账本名称")

        // switch
        compose.onNodeWithText("日常").performClick()
        compose.onNodeWithText("旅行").performClick()
        main.waitFor("暂无流水，点右下角记一笔")

        // rename, then delete
        compose.onNodeWithText("旅行").performClick()
        compose.onNodeWithText("管理账本").performClick()
        main.waitFor("账本管理")
        // Index 1 picks the rename button of the second row, the 旅行 ledger.
        compose.onAllNodesWithContentDescription("重命名")[1].performClick()
        main.waitFor("重命名账本")
        // The field is found by its current value, 旅行, and replaced with 出差.
        compose.onNode(hasSetTextAction() and hasText("旅行")).performTextReplacement("出差")
        compose.onNodeWithText("确定").performClick()
        main.until { s.ledgers[1].name == "出差" }
        main.waitFor("出差")
        // Index 1 is the second row's delete. In the dialog that follows, onLast picks the confirm
        // button out of all the nodes reading 删除.
        compose.onAllNodesWithText("删除")[1].performClick()
        main.waitFor("删除账本")
        compose.onAllNodesWithText("删除").onLast().performClick()
        main.until { s.ledgers.size == 1 }
        main.until { ShadowToast.getTextOfLatestToast() == "账本已删除" }
        main.waitGone("出差")
        // Back to a single ledger, so the delete buttons are gone again.
        compose.onNodeWithText("删除").assertDoesNotExist()
    }

    @Test
    fun addEntryFromPlusOnceOnDoubleTap() {
        val s = store()
        s.addLedger("日常")
        main.openModule("记账", "本月收入")
        main.waitFor("暂无流水，点右下角记一笔")
        compose.onNodeWithContentDescription("记一笔").performClick()
        main.waitFor("交易日期")
        compose.onNodeWithText("收入").performClick()
        compose.field("金额").performTextInput("88.5")
        compose.onNodeWithText("📁 工资").performClick()
        compose.field("备注（可选）").performTextInput("奖金")
        val day = today.withDayOfMonth(1)
        compose.onNodeWithText("交易日期").performClick()
        // The date picker is switched to text input, which takes the date as month, day and
        // four-digit year digits: month 3, day 1 becomes 0301 followed by the year.
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasSetTextAction() and hasText("Date")).performTextReplacement("%02d%02d%d".format(day.monthValue, day.dayOfMonth, day.year))
        compose.onNodeWithText("确定").performClick()
        main.waitFor(day.toString())
        compose.onNodeWithText("保存").performClick()
        // A second tap on save, wrapped because the button may already be gone; single() below
        // proves that only one entry was stored.
        runCatching { compose.onNodeWithText("保存").performClick() }
        main.waitFor("记账成功")
        main.waitFor("+¥88.50")
        main.waitGone("交易日期")
        // The amount is compared through toString, so 88.5 must come back as "88.5", and the
        // category is looked up by its id.
        val e = s.entries.single()
        assertEquals(listOf("income", "88.5", "工资", "奖金", day.toString()),
            listOf(e.entryType, e.amount.toString(), s.categories.single { it.id == e.categoryId }.name, e.note, e.entryDate))
        // balance, month income and month net
        compose.onAllNodesWithText("¥88.50").assertCountEquals(3)
    }

    @Test
    fun editEntryFromItsRowThenDeleteAfterConfirmation() {
        val s = store()
        val daily = s.addLedger("日常")
        s.entry(daily, "expense", 30.0, today.toString(), "餐饮", note = "午饭")
        main.openModule("记账", "本月收入")
        main.waitFor("-¥30.00")
        // Tapping the row's category label opens the editor for that entry.
        compose.onNodeWithText("📁 餐饮").performClick()
        main.waitFor("编辑流水")
        compose.field("金额").performTextReplacement("45")
        compose.onNodeWithText("保存").performClick()
        main.waitFor("已更新")
        main.waitFor("-¥45.00")
        // Only the amount changed: 30 became 45, and the note 午饭 is kept.
        assertEquals(listOf(45.0, "午饭"), s.entries.single().let { listOf(it.amount, it.note) })

        main.waitGone("编辑流水")
        compose.onNodeWithContentDescription("更多").performClick()
        main.waitFor("删除")
        // The first 删除 is the menu item; the one tapped next is the confirm button in the dialog.
        compose.onNodeWithText("删除").performClick()
        main.waitFor("确定删除这笔支出吗？")
        compose.onNodeWithText("删除").performClick()
        main.waitFor("暂无流水，点右下角记一笔")
        assertEquals(0, s.entries.size)
    }

    @Test
    fun statisticsByRangeWithCategoryShares() {
        val s = store()
        val daily = s.addLedger("日常")
        s.entry(daily, "expense", 30.0, today.toString(), "餐饮")
        s.entry(daily, "expense", 10.0, today.toString())
        s.entry(daily, "expense", 40.0, today.minusWeeks(1).toString(), "居住")
        s.entry(daily, "expense", 20.0, today.withDayOfMonth(1).minusMonths(1).toString(), "交通")
        s.entry(daily, "income", 500.0, today.minusYears(1).toString(), "工资")
        s.entry(daily, "expense", 600.0, today.toString(), "借出", recordKind = "debt_lend")
        main.openModule("记账", "本月收入")
        compose.onNodeWithText("统计").performClick()
        main.waitFor("本周")
        // The range chips may sit outside the visible part of their list, so each is scrolled to
        // before the click.
        fun range(label: String) {
            compose.scrollTo(label)
            compose.onNodeWithText(label).performClick()
        }

        // 本周 holds today's 30 and 10, giving 30/40 = 75.0% for 餐饮 and 10/40 = 25.0% for 未分类. The
        // 600 lent is excluded, and the 40 seven days back always falls in the previous week.
        range("本周")
        shown("📁 餐饮")
        shown("  75.0%")
        shown("📦 未分类")
        shown("  25.0%")
        compose.onNodeWithText("📁 居住").assertDoesNotExist()
        compose.onNodeWithText("📁 借出").assertDoesNotExist()

        range("上周")
        shown("📁 居住")
        compose.onNodeWithText("📁 餐饮").assertDoesNotExist()

        // 上月 holds the 20 from the first of last month.
        range("上月")
        shown("📁 交通")
        compose.onNodeWithText("📁 餐饮").assertDoesNotExist()

        range("上年")
        shown("📁 工资")
        // 本年 drops the income from a year ago but keeps today's expenses.
        range("本年")
        shown("📁 餐饮")
        compose.onNodeWithText("📁 工资").assertDoesNotExist()

        // a custom range from the first of last month; its end stays today
        range("自定义")
        val start = today.withDayOfMonth(1).minusMonths(1)
        compose.onNodeWithText("开始日期").performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("%02d%02d%d".format(start.monthValue, start.dayOfMonth, start.year))
        compose.onNodeWithText("确定").performClick()
        // Only the start date was changed, so the header shows start ~ today, and both last
        // month's 交通 and today's 餐饮 fall inside the range.
        main.waitFor("$start ~ $today")
        shown("📁 交通")
        shown("📁 餐饮")
    }

    @Test
    fun hiddenAmountsHoldAfterRestart() {
        val s = store()
        val daily = s.addLedger("日常")
        s.entry(daily, "expense", 30.0, today.toString(), "餐饮")
        main.openModule("记账", "本月收入")
        main.waitFor("¥30.00")
        // Turns on hidden amounts; every amount is then drawn as ****.
        compose.onNodeWithContentDescription("隐藏金额").performClick()
        main.waitFor("****")
        compose.onNodeWithText("¥30.00").assertDoesNotExist()

        // Closing the scenario and opening the module again still shows ****, so the choice
        // outlives the activity.
        main.scenario!!.close()
        main.openModule("记账", "本月收入")
        main.waitFor("****")
        compose.onNodeWithContentDescription("显示金额").performClick()
        main.waitFor("¥30.00")
    }

    @Test
    fun homeCardShowsTodaysEntries() {
        val s = store()
        val daily = s.addLedger("日常")
        s.entry(daily, "expense", 30.0, today.toString(), "餐饮")
        s.entry(daily, "expense", 99.0, today.minusDays(1).toString(), "购物")
        // Starts on the home screen without entering the module. The card shows only today's
        // entries, as category, signed amount without decimals and CNY.
        main.start()
        main.waitFor("餐饮  -30 CNY")
        compose.onNodeWithText("购物  -99 CNY").assertDoesNotExist()
        // back from the module, the card shows what was written meanwhile
        s.entry(daily, "income", 12.0, today.toString(), note = "红包")
        compose.onNodeWithText("记账").performClick()
        main.waitFor("本月收入")
        main.back()
        main.waitFor("红包  +12 CNY")
    }
}
