/*
 * Checks AccountingStats' pure functions on hand-built entries, categories and contacts: date
 * ranges, cash-flow totals, category breakdowns, grouping, category filters, currency text and
 * contact debts. The helpers e and c fill every model field with defaults, so each case sets only
 * what it tests. Each call passes its own reference date rather than reading the clock.
 */
package com.tordabex.app.domain

import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.domain.AccountingStats.StatsRange
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountingStatsTest {
    private var n = 0
    /**
     * The default entry is a confirmed expense of ledger L on 2024-03-10. Arguments run left to
     * right, so id takes n before the increment and createdAt after it. The first entry is
     * therefore e0 with createdAt ending 01Z, and the seconds digit wraps after ten entries.
     */
    private fun e(
        amount: Double, type: String = "expense", date: String = "2024-03-10", cat: String? = null,
        kind: String? = null, status: String? = "confirmed", contact: String? = null, ledger: String = "L",
    ) = AccountingEntry(
        id = "e${n++}", ledgerId = ledger, categoryId = cat, entryType = type, amount = amount, entryDate = date,
        contactId = contact, recordKind = kind, status = status, createdAt = "2024-03-10T00:00:0${n % 10}Z", updatedAt = "",
    )

    private fun c(id: String, name: String, type: String = "expense", key: String? = null, visible: Boolean = true,
                  hidden: Boolean = false, deletable: Boolean = true) =
        AccountingCategory(id = id, ledgerId = "L", name = name, categoryType = type, systemKey = key, userVisible = visible,
            userHidden = hidden, userDeletable = deletable, createdAt = "", updatedAt = "")

    @Test
    fun dateKeysWeeksAndStatsRanges() {
        val d = LocalDate.of(2024, 3, 3) // a Sunday
        assertEquals("2024-03-03", AccountingStats.toDateKey(d))
        // weekStart of Sunday 2024-03-03 is Monday 2024-02-26, so weeks run Monday to Sunday.
        assertEquals(LocalDate.of(2024, 2, 26), AccountingStats.weekStart(d))
        fun r(range: StatsRange, s: LocalDate? = null, e: LocalDate? = null) =
            AccountingStats.resolveStatsDateRange(range, d, s, e).let { "${it.first}..${it.second}" }
        assertEquals("2024-02-26..2024-03-03", r(StatsRange.THIS_WEEK))
        assertEquals("2024-02-19..2024-02-25", r(StatsRange.LAST_WEEK))
        assertEquals("2024-03-01..2024-03-31", r(StatsRange.THIS_MONTH))
        assertEquals("2024-02-01..2024-02-29", r(StatsRange.LAST_MONTH))
        assertEquals("2024-01-01..2024-12-31", r(StatsRange.THIS_YEAR))
        assertEquals("2023-01-01..2023-12-31", r(StatsRange.LAST_YEAR))
        // CUSTOM with no dates falls back to the first of the month through the given day; with
        // both dates it returns them as given.
        assertEquals("2024-03-01..2024-03-03", r(StatsRange.CUSTOM))
        assertEquals("2024-01-05..2024-02-01", r(StatsRange.CUSTOM, LocalDate.of(2024, 1, 5), LocalDate.of(2024, 2, 1)))
    }

    @Test
    fun cashFlowLeavesOutDebtHelpAndPendingAuto() {
        // Kinds debt_anything and help_given are left out of cash flow and social is not; the
        // entry overload also leaves out status pending_auto.
        assertTrue(AccountingStats.excludesFromCashFlow("debt_anything"))
        assertTrue(AccountingStats.excludesFromCashFlow("help_given"))
        assertFalse(AccountingStats.excludesFromCashFlow("social"))
        assertTrue(AccountingStats.excludesFromCashFlow(e(1.0, status = "pending_auto")))
        val entries = listOf(
            e(100.0, "income", "2024-03-01"), e(30.0, date = "2024-02-28"), e(20.0, date = "2024-03-31"),
            e(50.0, kind = "debt_lend"), e(7.0, status = "pending_auto"), e(9.0, ledger = "other"),
        )
        // In ledger L, income 100 minus expenses 30 and 20 gives a balance of 50. March has income
        // 100 and expense 20, net 80, since the 02-28 expense falls outside it. The lend of 50 and
        // the pending 7 change no total but still count among the 5 entries of L. The 9 in ledger
        // other is ignored throughout.
        val o = AccountingStats.calcOverview("L", entries, LocalDate.of(2024, 3, 15))
        assertEquals(50.0, o.totalBalance, 0.0)
        assertEquals(100.0, o.monthIncome, 0.0)
        assertEquals(20.0, o.monthExpense, 0.0)
        assertEquals(80.0, o.monthNet, 0.0)
        assertEquals(5, o.entryCount)
        val p = AccountingStats.calcPeriodOverview("L", entries, "2024-03-01", "2024-03-31")
        assertEquals(100.0, p.income, 0.0)
        assertEquals(20.0, p.expense, 0.0)
        assertEquals(80.0, p.net, 0.0)
        // The first four entries span three days, yet give income 100 and expense 30 + 20 = 50;
        // the lend of 50 is left out.
        assertEquals(Pair(100.0, 50.0), AccountingStats.calcDayTotals(entries.take(4)))
    }

    @Test
    fun categoryBreakdownBucketsRatiosAndMonthEnd() {
        val cats = listOf(c("food", "餐饮"))
        val entries = listOf(
            e(60.0, cat = "food"), e(30.0), e(10.0, cat = "gone"), e(5.0, "income"), e(1.0, date = "2024-02-29"),
        )
        // In March the expenses are 60 in food, 30 with no category and 10 in the unknown category
        // gone, out of 100, so each ratio here equals its percent. The 5 income and the February
        // 1.0 do not enter the expense list.
        val b = AccountingStats.calcCategoryBreakdown("L", entries, cats, "2024-03-01", "2024-03-31")
        assertEquals(listOf("餐饮", "未分类", "未知"), b.expenses.map { it.name })
        assertEquals(listOf(60.0, 30.0, 10.0), b.expenses.map { it.ratio })
        assertEquals("__uncategorized_income__", b.incomes.single().categoryId)
        assertTrue(AccountingStats.calcCategoryBreakdown("L", listOf(e(0.0)), cats, "2024-03-01", "2024-03-31").expenses.isEmpty())
        // A month key alone, "2024-02", selects February and leaves just the 1.0 entry; an
        // unparsable key like bad selects nothing.
        assertEquals(1.0, AccountingStats.calcCategoryBreakdown("L", entries, cats, "2024-02").expenses.single().amount, 0.0)
        assertEquals(0, AccountingStats.calcCategoryBreakdown("L", entries, cats, "bad").expenses.size)
    }

    @Test
    fun groupingCategoriesAndCurrency() {
        val a = e(1.0, date = "2024-03-09")
        val b1 = e(2.0)
        val b2 = e(3.0)
        // Dates come newest first. Within 2024-03-10, b2 was made after b1, so it has the later
        // createdAt and comes first.
        assertEquals(
            listOf("2024-03-10" to listOf(b2, b1), "2024-03-09" to listOf(a)),
            AccountingStats.groupEntriesByDate(listOf(a, b1, b2)),
        )
        val cats = listOf(
            c("1", "餐饮"), c("2", "餐饮"), c("3", "餐饮", "income"), c("4", "隐", hidden = true),
            c("5", "借出", key = "contact_debt_lend", visible = false, deletable = false), c("6", "固定", deletable = false),
        )
        // Hidden 4 and non-visible 5 are dropped. 2 repeats 1's name and type and is dropped too,
        // while 3 has the same name but is income and stays.
        assertEquals(listOf("1", "3", "6"), AccountingStats.userVisibleCategories(cats).map { it.id })
        assertEquals(listOf("1", "3"), AccountingStats.userManageableCategories(cats).map { it.id })
        assertEquals("¥1,234.50", AccountingStats.formatCurrency(1234.5))
        assertEquals("USD 3.00", AccountingStats.formatCurrency(3.0, "USD"))
    }

    @Test
    fun contactDebtsAndRecords() {
        val entries = listOf(
            e(100.0, kind = "debt_lend", contact = "a"), e(30.0, "income", kind = "debt_repay_in", contact = "a"),
            e(50.0, "income", kind = "debt_borrow", contact = "b"), e(20.0, kind = "debt_repay_out", contact = "b"),
            e(0.004, kind = "debt_lend", contact = "c"), e(8.0, kind = "social", contact = "a"),
            e(0.0, kind = "help_given", contact = "a"),
        )
        // For a, lend 100 minus repay_in 30 = 70, with social 8 and help 0 left out. For b, borrow
        // 50 minus repay_out 20 = -30, so a negative value means the user owes.
        assertEquals(70.0, AccountingStats.calcContactNetDebt(entries, "a"), 0.0)
        assertEquals(-30.0, AccountingStats.calcContactNetDebt(entries, "b"), 0.0)
        fun p(id: String) = AccountingContact(id = id, ledgerId = "L", name = id, createdAt = "", updatedAt = "")
        // Receivable is 70 from a and payable 30 to b, net 40; c's 0.004 adds nothing and, as the
        // label below shows, reads as no debt.
        val d = AccountingStats.calcDebtOverview(entries, listOf(p("a"), p("b"), p("c")))
        assertEquals(70.0, d.receivable, 0.0)
        assertEquals(30.0, d.payable, 0.0)
        assertEquals(40.0, d.net, 0.0)
        assertEquals("TA欠我 ¥70.00", AccountingStats.formatContactDebtLabel(70.0))
        assertEquals("我欠TA ¥30.00", AccountingStats.formatContactDebtLabel(-30.0))
        assertEquals("无债务", AccountingStats.formatContactDebtLabel(0.004))
        // For contact a there is one social entry, one help entry even at amount 0, two debt
        // entries (lend and repay_in) and four in all.
        assertEquals(1, AccountingStats.filterContactEntries(entries, "a", "social").size)
        assertEquals(1, AccountingStats.filterContactEntries(entries, "a", "help").size)
        assertEquals(2, AccountingStats.filterContactEntries(entries, "a", "debt").size)
        assertEquals(4, AccountingStats.filterContactEntries(entries, "a", "all").size)
        val cats = listOf(c("s1", "人情收入", "income", "contact_social_income", visible = false))
        // A social income record resolves to s1, whose systemKey is contact_social_income, even
        // though s1 is not user-visible. A normal expense finds no category.
        assertEquals("s1", AccountingStats.resolveCategoryId(cats, AccountingStats.categorySystemKeyForContactRecord("social", "income")))
        assertEquals("contact_debt_repay_in", AccountingStats.categorySystemKeyForContactRecord("debt_repay_in", "income"))
        assertNull(AccountingStats.resolveCategoryId(cats, AccountingStats.categorySystemKeyForContactRecord("normal", "expense")))
        assertEquals("普通", AccountingStats.recordKindLabel(null))
        assertEquals("普通", AccountingStats.recordKindLabel("unknown"))
        assertEquals("借出", AccountingStats.recordKindLabel("debt_lend"))
    }
}
