/*
 * Drives the accounting management pages through MainActivityRule, reusing the helpers from
 * AccountingJobsTest: categories, entry templates, contacts with their help and debt records,
 * monthly goals and automatic rules. Each test seeds a ledger into the signed-in user's accounting
 * store and reaches its page by tapping labelled items. After each save it checks both a toast or
 * label on screen and the matching record in the store. tap is the common step: it waits for the
 * text, tries to scroll it into view, then clicks through the semantics action rather than a
 * touch.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.tordabex.app.MainActivityRule
import com.tordabex.stub.AccountingStore
import com.tordabex.stub.addLedger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The accounting management jobs, from MainActivity on the stand-ins: home -> 记账 -> the job. */
@RunWith(RobolectricTestRunner::class)
class AccountingManageJobsTest {
    @get:Rule
    val main = MainActivityRule()
    private val compose get() = main.compose

    /** Clicks through the node's click action: a toast may lie over the bottom of the page for a while. */
    private fun SemanticsNodeInteraction.press() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * The user's accounting store from main.signedIn(), built empty when absent; seeded before the
     * module opens and read back after each save.
     */
    private fun store() = main.signedIn().store("accounting") { AccountingStore() }

    /**
     * The wait comes first because pages open asynchronously. The scroll is wrapped because
     * performScrollTo fails when no scrollable parent holds the node. onNodeWithText fails unless
     * exactly one node has the text, so tap is only called where the text is unique.
     */
    private fun tap(text: String) {
        main.waitFor(text)
        runCatching { compose.onNodeWithText(text).performScrollTo() }
        compose.onNodeWithText(text).press()
    }

    /**
     * Opens the module, then 设置, then the row titled title, and waits for text that only the
     * target page shows.
     */
    private fun openSettingsRow(title: String, shown: String) {
        main.openModule("记账", "本月收入")
        tap("设置")
        tap(title)
        main.waitFor(shown)
    }

    @Test
    fun categoriesAddEditDeleteWithoutSystemOnes() {
        val s = store()
        val ledger = s.addLedger("日常")
        openSettingsRow("分类", "分类管理")
        // A new ledger already carries default categories; system ones such as 借出 stay hidden from
        // this list.
        main.waitFor("📁 餐饮 (支出)")
        compose.onNodeWithText("📁 借出 (支出)").assertDoesNotExist()

        compose.onNodeWithContentDescription("新增分类").press()
        compose.field("分类名称").performTextInput("宠物")
        tap("收入")
        tap("保存")
        main.waitFor("分类已添加")
        compose.scrollTo("📁 宠物 (收入)")
        val pet = s.categories.single { it.name == "宠物" }
        // A category added by the user belongs to the open ledger and is both visible and
        // deletable.
        assertEquals(listOf(ledger.id, "income", true, true), listOf(pet.ledgerId, pet.categoryType, pet.userVisible, pet.userDeletable))

        tap("📁 宠物 (收入)")
        main.waitFor("编辑分类")
        // The name field is found by its current value 宠物, and the type is switched to expense
        // before saving.
        compose.field("宠物").performTextReplacement("萌宠")
        tap("支出")
        tap("保存")
        main.waitFor("分类已更新")
        compose.scrollTo("📁 萌宠 (支出)")
        assertEquals("expense", s.categories.single { it.id == pet.id }.categoryType)

        // The last delete icon in the list, which belongs to the category that was just edited and
        // scrolled to.
        compose.onAllNodesWithContentDescription("删除").onLast().press()
        main.waitFor("确定删除分类「萌宠」吗？")
        tap("删除")
        main.until { s.categories.none { it.id == pet.id } }
        main.waitGone("📁 萌宠 (支出)")
    }

    @Test
    fun templatesManagedAndFillTheEntryForm() {
        val s = store()
        s.addLedger("日常")
        // The empty page shows this English text until a template exists.
        openSettingsRow("记账模板", "No templates yet. Tap + to add.")
        compose.onNodeWithContentDescription("新增").press()
        compose.field("模板名称").performTextInput("午饭")
        compose.field("金额（可选）").performTextInput("18")
        tap("📁 餐饮")
        compose.field("备注（可选）").performTextInput("食堂")
        tap("保存")
        main.waitFor("模板已添加")
        main.waitFor("午饭 · 支出 · ¥18.00")
        val food = s.categories.single { it.name == "餐饮" }
        val t = s.templates.single()
        // The stored template holds the chosen category's id and the amount as 18.0.
        assertEquals(listOf("午饭", "expense", 18.0, food.id, "食堂"), listOf(t.name, t.entryType, t.amount, t.categoryId, t.note))

        // in the entry form the chip fills type, amount, category and note
        main.back()
        tap("明细")
        compose.onNodeWithContentDescription("记一笔").press()
        // 收入 is picked before the template chip, so the saved expense shows that the chip
        // overrides the type along with the amount, category and note.
        tap("收入")
        tap("午饭 · ¥18.00")
        tap("保存")
        main.waitFor("记账成功")
        main.waitGone("交易日期")
        main.until { s.entries.isNotEmpty() }
        val e = s.entries.single()
        assertEquals(listOf("expense", 18.0, food.id, "食堂"), listOf(e.entryType, e.amount, e.categoryId, e.note))

        tap("设置")
        tap("记账模板")
        tap("午饭 · 支出 · ¥18.00")
        main.waitFor("编辑模板")
        compose.field("午饭").performTextReplacement("晚饭")
        // The amount field is found by its value 18 and cleared; the stored template then has a
        // null amount, while name and note are kept.
        compose.field("18").performTextClearance()
        tap("保存")
        main.waitFor("模板已更新")
        main.waitFor("晚饭 · 支出")
        assertEquals(listOf("晚饭", null, "食堂"), s.templates.single().let { listOf(it.name, it.amount, it.note) })

        compose.onNodeWithContentDescription("删除").press()
        main.waitFor("确定删除「晚饭」吗？")
        tap("删除")
        main.until { s.templates.isEmpty() }
        main.waitFor("No templates yet. Tap + to add.")
    }

    @Test
    fun contactsWithSocialHelpAndDebtRecords() {
        val s = store()
        s.addLedger("日常")
        main.openModule("记账", "本月收入")
        tap("往来")
        tap("新增")
        main.waitFor("新增人员")
        compose.field("姓名").performTextInput("老王")
        compose.field("备注（可选）").performTextInput("邻居")
        // A relationship typed and added from inside the contact form, then chosen by tapping its
        // chip before the contact is saved.
        compose.field("新关系").performTextInput("同事")
        tap("添加")
        main.waitFor("关系已添加")
        tap("同事")
        tap("保存")
        main.waitFor("人员已添加")
        main.waitGone("新增人员")
        main.waitFor("老王（同事）")
        val wang = s.contacts.single()
        // The contact links the single relationship just created, by its id.
        assertEquals(listOf("老王", "邻居", s.relationships.single().id), listOf(wang.name, wang.note, wang.relationshipId))
        main.waitFor("无债务")

        // a debt from the contact's detail
        tap("老王（同事）")
        main.waitFor("往来债务")
        tap("记一笔")
        tap("借出")
        main.waitFor("老王 · 借出")
        compose.field("金额").performTextInput("200")
        tap("保存")
        main.waitFor("记账成功")
        main.waitGone("交易日期")
        // Lending 200 to the contact shows as money the contact owes me.
        main.waitFor("TA欠我 ¥200.00")
        val lend = s.entries.single()
        // The debt entry carries the contact's id and uses the system category keyed
        // contact_debt_lend.
        assertEquals(listOf("debt_lend", wang.id, "contact_debt_lend"),
            listOf(lend.recordKind, lend.contactId, s.categories.single { it.id == lend.categoryId }.systemKey))

        // help: a level and a note, no amount
        tap("记一笔")
        tap("我帮了TA")
        main.waitFor("帮助级别 *")
        compose.onNodeWithText("帮助级别 *").performClick() // the field is disabled: the box around it takes the tap
        tap("顺手 · 小事一桩")
        compose.field("帮助内容 *").performTextInput("搬家")
        tap("保存")
        main.waitFor("记账成功")
        main.waitGone("交易日期")
        main.until { s.entries.size == 2 }
        val help = s.entries.last()
        // A help record stores amount 0.0, keeps its content in the note and has a help level set.
        assertEquals(listOf("help_given", 0.0, "搬家"), listOf(help.recordKind, help.amount, help.note))
        assertTrue(help.helpLevel != null)

        // filters
        tap("帮助")
        main.waitGone("-¥200.00")
        tap("债务")
        main.waitFor("-¥200.00")

        // edit: name and no relationship
        compose.onNodeWithContentDescription("编辑").press()
        main.waitFor("编辑人员")
        compose.field("老王").performTextReplacement("王哥")
        // 无 clears the relationship, while the note 邻居 stays.
        tap("无")
        tap("保存")
        main.waitFor("人员已更新")
        main.waitGone("编辑人员")
        main.until { s.contacts.single().name == "王哥" }
        assertNull(s.contacts.single().relationshipId)
        assertEquals("邻居", s.contacts.single().note)

        // back on the module, the hero card holds the debt overview
        main.back()
        main.waitGone("往来债务")
        tap("明细")
        compose.scrollTo("债务统计")
        compose.onAllNodesWithText("+200").assertCountEquals(2) // TA欠我 and the net

        // delete from the manage page
        tap("往来")
        tap("管理")
        main.waitFor("来往人管理")
        // The single delete icon on the manage page belongs to the one contact, now named 王哥.
        compose.onNodeWithContentDescription("删除").press()
        main.waitFor("确定删除「王哥」吗？")
        tap("删除")
        main.until { s.contacts.isEmpty() }
    }

    @Test
    fun monthGoalsFromTheTopBar() {
        val s = store()
        val ledger = s.addLedger("日常")
        s.entry(ledger, "income", 100.0, today.toString(), "工资")
        main.openModule("记账", "本月收入")
        compose.onNodeWithContentDescription("储蓄目标").press()
        main.waitFor("月度目标")
        compose.field("收入目标").performTextInput("5000")
        compose.field("支出目标").performTextInput("3000")
        tap("保存")
        main.waitFor("月度目标已保存")
        main.waitGone("收入目标")
        // Both targets are stored on the ledger itself.
        assertEquals(listOf(5000.0, 3000.0), s.ledgers.single().let { listOf(it.monthIncomeTarget, it.monthExpenseTarget) })

        compose.onNodeWithContentDescription("储蓄目标").press()
        // Progress is 100 / 5000 = 2%, with amounts shown with thousands separators.
        main.waitFor("本月收入 ¥100.00 / ¥5,000.00（2%）")
        // Clearing the income target stores null, while the expense target of 3000 is kept.
        compose.field("收入目标").performTextClearance()
        tap("保存")
        main.waitFor("月度目标已保存")
        main.waitGone("收入目标")
        compose.onNodeWithContentDescription("储蓄目标").press()
        main.waitFor("本月收入 ¥100.00 · 未设目标")
        assertEquals(listOf(null, 3000.0), s.ledgers.single().let { listOf(it.monthIncomeTarget, it.monthExpenseTarget) })
    }

    @Test
    fun autoRulesWritePendingEntriesUntilConfirmed() {
        val s = store()
        val ledger = s.addLedger("日常")
        s.entry(ledger, "expense", 3000.0, today.toString(), "居住", note = "房租")
        main.openModule("记账", "本月收入")
        main.waitFor("-¥3,000.00")

        // a rule from an entry: daily from two days ago
        compose.onNodeWithContentDescription("更多").press()
        // A rule made from an entry takes its name from the note 房租, along with the entry's amount
        // and category.
        tap("设为自动记账")
        main.waitFor("新增自动记账")
        tap("每天")
        // Daily from two days back: the test expects three pending entries, one each for the day
        // before yesterday, yesterday and today.
        compose.field("开始日期（yyyy-MM-dd）").performTextReplacement(today.minusDays(2).toString())
        tap("保存")
        main.until { s.autoRules.isNotEmpty() }
        val rule = s.autoRules.single()
        assertEquals(listOf("房租", "daily", 3000.0, s.entries[0].categoryId), listOf(rule.name, rule.scheduleType, rule.amount, rule.categoryId))
        main.waitFor("自动记账已添加")
        main.waitGone("新增自动记账")

        // three pending entries, outside the totals, each with a confirm
        main.until { compose.onAllNodesWithText("确认").fetchSemanticsNodes().isNotEmpty() }
        main.until { s.entries.count { it.status == "pending_auto" } == 3 }
        compose.onNodeWithText("¥3,000.00").assertExists() // this month's expense only counts the confirmed one
        // Confirming one of the three pending entries leaves two pending.
        compose.onAllNodesWithText("确认")[0].press()
        main.until { s.entries.count { it.status == "pending_auto" } == 2 }
        main.waitFor("已确认记账")

        // edit one and confirm it
        main.waitFor("¥6,000.00")
        compose.scrollTo("待确认 · 房租")
        compose.onAllNodesWithText("待确认 · 房租")[0].press()
        main.waitFor("确认自动记账")
        compose.field("金额").performTextReplacement("3100")
        // The amount is changed to 3100 before confirming, and the confirmed entry keeps the
        // rule's id.
        tap("保存并生效")
        main.waitFor("已保存并生效")
        main.waitGone("确认自动记账")
        main.until { s.entries.count { it.status == "pending_auto" } == 1 }
        assertTrue(s.entries.any { it.amount == 3100.0 && it.status == "confirmed" && it.autoRuleId == rule.id })

        // the manage page: pause, edit, add from scratch, delete
        tap("设置")
        tap("自动记账")
        main.waitFor("每天 · 支出 ¥3,000.00")
        compose.onNodeWithContentDescription("更多").press()
        // Pausing sets enabled to false and adds 已暂停 to the rule's row.
        tap("暂停")
        main.until { !s.autoRules.single().enabled }
        main.waitFor("每天 · 支出 ¥3,000.00 · 已暂停")
        main.waitFor("自动记账已更新")
        tap("房租")
        main.waitFor("编辑自动记账")
        compose.field("规则名称").performTextReplacement("月租")
        tap("保存")
        main.until { s.autoRules.single().name == "月租" }
        main.waitGone("编辑自动记账")

        compose.onNodeWithContentDescription("新增规则").press()
        main.waitFor("新增自动记账")
        compose.field("规则名称").performTextInput("工资")
        tap("收入")
        compose.field("金额").performTextInput("9000")
        // The day-of-month field takes 10, which is stored as monthDay on a monthly income rule.
        compose.field("每月几号（1-31，超出当月天数按月末）").performTextReplacement("10")
        tap("保存")
        main.until { s.autoRules.size == 2 }
        assertEquals(listOf("income", "monthly", 10), s.autoRules[1].let { listOf(it.entryType, it.scheduleType, it.monthDay) })

        main.waitFor("自动记账已添加")
        main.waitGone("新增自动记账")
        // Index 0 is the first rule's menu, 月租, which the confirm dialog names.
        compose.onAllNodesWithContentDescription("更多")[0].press()
        tap("删除")
        main.waitFor("确定删除「月租」吗？已生成的流水会保留。")
        tap("删除")
        main.until { s.autoRules.size == 1 }
    }
}
