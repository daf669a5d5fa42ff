/*
 * Robolectric UI tests for the trading module on a tall w411dp-h2000dp screen, built on
 * TradingJobsBase. The base supplies the signed-in user's TradingData and helpers that find lists
 * and read their texts in order. Each test fills data through seed before open and drives one job
 * through the main list, the manage page, the group sheet or a symbol's detail page. It then
 * checks both the shown figures, often read with after, and what data holds afterwards. Each
 * asserted figure follows from the seeded prices and quantities, as worked out next to the checks.
 */
package com.tordabex.app.ui.trading

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The trading jobs (symbols, groups, records, sells, detail), each from MainActivity on the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TradingJobsTest : TradingJobsBase() {
    /**
     * Seeds one group "ga" ("成长") and two symbols: A1 with sort order 0 and a recent price of 6.5,
     * and B2 with sort order 1 in group "ga". It also seeds one buy of 10 at 5 on A1, amount 50,
     * with the reason "估值偏低".
     */
    private fun seed() {
        data.groups += TradingGroup("ga", "成长", 0)
        data.symbols += TradingSymbol("sa", "A1", "甲标的", 0, recentPrice = 6.5, createdAt = "", updatedAt = "")
        data.symbols += TradingSymbol("sb", "B2", "乙标的", 1, groupIds = listOf("ga"), createdAt = "", updatedAt = "")
        data.records += TradeRecord("ra", "sa", "buy", "2024-01-01T00:00:00Z", 5.0, 10.0, 50.0, "估值偏低", createdAt = "", updatedAt = "")
    }

    /** The manage page's list and the detail page's. */
    private val manageList = list("标准视图")
    /**
     * Matches the scrollable list that holds "剩余买入均价", a label from the detail page.
     */
    private val detailList = list("剩余买入均价")

    /**
     * Presses 8 px in from the node's left edge, holds 100 ms past the long-press timeout so the
     * drag starts, moves dy in ten equal steps and releases. A dy of one row height moves a row by
     * one slot.
     */
    private fun drag(node: SemanticsNodeInteraction, dy: Float) = node.performTouchInput {
        down(centerLeft + Offset(8f, 0f))
        advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
        repeat(10) { moveBy(Offset(0f, dy / 10)) }
        up()
    }

    /**
     * Checks holdings on a card and in the totals, then a group chip that filters the list.
     */
    @Test
    fun openShowsHoldingsAndGroupChipsFilter() {
        seed()
        open()
        scrollTo("A1 · 甲标的")
        // 10 bought at 5, recent price 6.5: market value 65 against 50, +15 and +30%, on the card and in the totals
        assertEquals(listOf("10", "65", "50"), listOf("持仓数量", "持仓市值", "持仓本金").map { after(mainList, "A1 · 甲标的", it) })
        // +15 and +30% each appear twice in the main list, once on A1's card and once in the
        // totals.
        compose.onAllNodes(hasText("+15") and hasAnyAncestor(mainList)).assertCountEquals(2)
        compose.onAllNodes(hasText("+30%") and hasAnyAncestor(mainList)).assertCountEquals(2)
        // A1 is the only holding, so the total market value is its 65.
        assertEquals("65", after(mainList, "总市值"))

        // Tapping the "成长" chip keeps only that group's members, so A1 goes and B2 stays.
        compose.onNodeWithText("成长").performClick()
        gone("A1 · 甲标的")
        compose.onNodeWithText("B2 · 乙标的").assertExists()
    }

    /**
     * On the manage page: a new symbol, a rename, a drag reorder and a delete, each checked in
     * data.
     */
    @Test
    fun manageSymbolsAddEditReorderDelete() {
        seed()
        open()
        compose.onNodeWithContentDescription("新增").performClick()
        main.waitForText("标的管理")
        compose.onNodeWithText("新建标的").performClick()
        main.waitForText("添加标的")
        field("股票/ETF 代码").performTextReplacement("C3")
        field("标的名称").performTextReplacement("丙标的")
        compose.onNodeWithText("保存").performClick()
        gone("添加标的")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("C3 · 丙标的") and hasAnyAncestor(manageList)).fetchSemanticsNodes().isNotEmpty() }
        // The new symbol gets a sort order after the two seeded ones.
        assertEquals(listOf("A1", "B2", "C3"), data.symbols.sortedBy { it.sortOrder }.map { it.code })

        compose.onNode(hasText("C3 · 丙标的") and hasAnyAncestor(manageList)).performClick()
        main.waitForText("编辑标的")
        field("标的名称").performTextReplacement("丙")
        compose.onNodeWithText("保存").performClick()
        gone("编辑标的")
        compose.waitUntil(10_000) { data.symbols.single { it.code == "C3" }.name == "丙" }

        // A1 dragged below B2
        val a1 = compose.onNode(hasText("A1 · 甲标的") and hasAnyAncestor(manageList))
        // Dragging A1 down by its own height moves it one slot, below B2.
        drag(a1, a1.fetchSemanticsNode().size.height.toFloat())
        compose.waitUntil(10_000) { data.symbols.sortedBy { it.sortOrder }.map { it.code } == listOf("B2", "A1", "C3") }

        // Taps the delete icon inside A1's row.
        compose.onNode(hasContentDescription("删除") and hasAnyAncestor(hasText("A1 · 甲标的"))).performClick()
        main.waitForText("确定删除「甲标的」及其全部交易记录吗？")
        compose.onNodeWithText("删除").performClick()
        gone("确定删除「甲标的」及其全部交易记录吗？")
        gone("A1 · 甲标的")
        assertEquals(listOf("B2", "C3"), data.symbols.map { it.code })
        // Deleting the symbol also removed its only record.
        assertEquals(emptyList<TradeRecord>(), data.records)
    }

    /** On the default screen: an AlertDialog holding a text field never settles on the tall one under Robolectric. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    fun groupsCreateRenameReorderDeleteAndAssign() {
        seed()
        open()
        compose.onNodeWithContentDescription("分组管理").performClick()
        main.waitForText("按住左侧横线拖动可调整顺序")
        field("新建分组").performTextReplacement("消费")
        compose.onNodeWithText("新增").performClick()
        // There are two groups once the new one is stored.
        compose.waitUntil(10_000) { data.groups.size == 2 }
        // the sheet clears its field on the view model's reply
        compose.waitUntil(5_000) { compose.onAllNodes(hasSetTextAction() and hasText("消费")).fetchSemanticsNodes().isEmpty() }
        // The new group is listed once the field has cleared.
        main.waitForText("消费")

        // The second "改名" button renames "消费", as the "大消费" check below confirms.
        compose.onAllNodesWithText("改名")[1].performClick()
        main.waitForText("重命名分组")
        field("分组名称").performTextReplacement("大消费")
        compose.onNodeWithText("保存").performClick()
        gone("重命名分组")
        main.waitForText("大消费")

        // Dragging the second handle up 200 px puts "大消费" before "成长" in sort order.
        drag(compose.onAllNodes(hasContentDescription("拖动排序"))[1], -200f)
        // After the order is stored, ten 100 ms sleeps with idling let the reload settle before
        // the next tap.
        compose.waitUntil(10_000) { data.groups.sortedBy { it.sortOrder }.map { it.name } == listOf("大消费", "成长") }
        // the reload after the reorder restarts the rows' gestures: the new order stands
        repeat(10) { Thread.sleep(100); main.idle() }

        // The second "删除" belongs to "成长", now in second place, and the dialog text names the
        // group.
        compose.onAllNodesWithText("删除")[1].performClick()
        main.waitForText("删除分组「成长」后，标的不会删除，仅解除关联。")
        // The dialog's confirm button is the last "删除" node in the tree.
        compose.onAllNodesWithText("删除").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        gone("删除分组「成长」后，标的不会删除，仅解除关联。")
        compose.waitUntil(10_000) { data.groups.size == 1 }
        // gone from the sheet and the chips
        gone("成长")
        // Deleting the group keeps both symbols and only unlinks B2 from it.
        assertEquals(listOf("sa", "sb"), data.symbols.map { it.id })
        assertEquals(emptyList<String>(), data.symbols.single { it.id == "sb" }.groupIds)
        // Back closes the sheet before the manage page is opened.
        main.back()

        // a symbol assigned to the group in its form on the manage page
        gone("分组管理")
        compose.onNodeWithContentDescription("新增").performClick()
        main.waitForText("标的管理")
        compose.onNode(hasText("A1 · 甲标的") and hasAnyAncestor(manageList)).performClick()
        main.waitForText("编辑标的")
        // Taps the clickable "大消费" chip inside the form's "分组标签" section, scrolled into view
        // first.
        compose.onNode(hasText("大消费") and hasClickAction() and hasAnyAncestor(hasAnyDescendant(hasText("分组标签")))).performScrollTo().performClick()
        compose.onNodeWithText("保存").performClick()
        gone("编辑标的")
        // A1 now belongs to the one remaining group.
        assertEquals(listOf(data.groups.single().id), data.symbols.single { it.id == "sa" }.groupIds)
    }

    /**
     * Adds, edits and deletes a record on B2 from its detail page.
     */
    @Test
    fun recordsAddEditDelete() {
        seed()
        open()
        // the second card's trade opens its detail with the record sheet
        onCard("B2 · 乙标的", "交易")
        // "交易" on B2's card opens the add-record sheet.
        main.waitForText("添加交易记录")
        field("价格").performTextReplacement("4")
        field("数量").performTextReplacement("100")
        field("理由").performTextReplacement("分批建仓")
        compose.onNodeWithText("保存").performClick()
        gone("添加交易记录")
        // the record comes with the reload, which keeps the selected symbol
        main.waitForText("4 × 100 = 400")
        val r = data.records.single { it.symbolId == "sb" }
        // The amount is price × quantity: 4 × 100 = 400.
        assertEquals(listOf("buy", "分批建仓", 400.0), listOf(r.side, r.reason, r.amount))

        // Tapping the record row opens its editor.
        compose.onNode(hasText("4 × 100 = 400") and hasClickAction()).performClick()
        main.waitForText("编辑交易记录")
        field("价格").performTextReplacement("4.5")
        compose.onNodeWithText("保存").performClick()
        gone("编辑交易记录")
        main.waitForText("4.5 × 100 = 450")
        // After the price change, 4.5 × 100 = 450.
        assertEquals(450.0, data.records.single { it.symbolId == "sb" }.amount, 0.0)

        compose.onNode(hasText("删除") and hasAnyAncestor(detailList)).performClick()
        main.waitForText("删除交易记录")
        // As with groups, the last "删除" node is the dialog's confirm button.
        compose.onAllNodesWithText("删除").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        main.waitForText("暂无交易记录")
        assertNull(data.records.firstOrNull { it.symbolId == "sb" })
    }

    /**
     * A sell is entered on the existing buy record, then removed again from the sell editor.
     */
    @Test
    fun sellABuyThenUndoTheSell() {
        seed()
        open()
        onCard("A1 · 甲标的", "记录")
        main.waitForText("剩余买入均价")
        compose.onNode(hasText("卖出") and hasAnyAncestor(detailList)).performClick()
        main.waitForText("登记卖出")
        field("卖出价格").performTextReplacement("7")
        field("卖出数量").performTextReplacement("4")
        compose.onNodeWithText("保存").performClick()
        // 4 sold at 7 from 10 at 5, recent 6.5: 8 + 9 = 17 on a stake of 50
        main.waitForText("已卖出 7 × 4")
        compose.onNode(hasText("已卖出 7 × 4") and hasText("+17") and hasText("+34%")).assertExists()
        // The sell is stored on the seeded buy record itself, still the only record.
        assertEquals(4.0, data.records.single().sellQuantity!!, 0.0)

        compose.onNodeWithText("改卖出").performClick()
        main.waitForText("编辑卖出")
        compose.onNodeWithText("取消记录卖出").performClick()
        gone("已卖出 7 × 4")
        // Cancelling clears sellQuantity, and the row goes back to the unsold figures from the
        // seed.
        assertNull(data.records.single().sellQuantity)
        compose.onNode(hasText("估值偏低") and hasText("+15") and hasText("+30%")).assertExists()
    }

    /**
     * Adds a second, older buy on A1 of 10 at 4 (amount 40), then checks the detail page's metrics
     * and record order. Paid 50 + 40 = 90 for 20, so the average is 90 / 20 = 4.5 and the value 20
     * × 6.5 = 130 gives +40.
     */
    @Test
    fun detailShowsMetricsAndRecordsNewestFirst() {
        seed()
        data.records += TradeRecord("rb", "sa", "buy", "2023-12-01T00:00:00Z", 4.0, 10.0, 40.0, "分批建仓", createdAt = "", updatedAt = "")
        open()
        onCard("A1 · 甲标的", "记录")
        // Per record, 10 × (6.5 − 5) = 15 is 30% of 50, and 10 × (6.5 − 4) = 25 is 62.5% of 40.
        // drop(2) skips the first two kept texts, which come before the records.
        main.waitForText("剩余买入均价")
        // lots 10 at 4 and 10 at 5: 20 held, 90 paid, worth 130 at 6.5, average 4.5
        assertEquals(listOf("20", "130", "90", "4.5", "+40"),
            listOf("持仓数量", "持仓市值", "持仓本金", "剩余买入均价", "浮动盈亏").map { after(detailList, it) })
        // newest first, each buy with its P&L at 6.5
        assertEquals(listOf("估值偏低", "+15", "+30%", "分批建仓", "+25", "+62.5%"),
            texts(detailList).filter { it in setOf("估值偏低", "分批建仓") || it.startsWith("+") }.drop(2))
    }
}
