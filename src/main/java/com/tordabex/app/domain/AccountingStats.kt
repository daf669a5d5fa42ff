/*
 * Pure helpers that turn lists of AccountingEntry into dashboard numbers: date ranges, cash-flow
 * totals, per-category shares, per-contact debt balances, plus display labels and colours. Dates
 * are handled as zero-padded "yyyy-MM-dd" strings, so range checks are plain string comparisons
 * that match calendar order. A caller usually gets a LocalDate pair from resolveStatsDateRange,
 * turns it into strings with toDateKey, and passes those to calcPeriodOverview or
 * calcCategoryBreakdown. Income and expense sums skip every entry that excludesFromCashFlow
 * rejects: help records, debt records and pending_auto entries. The debt functions instead read
 * only debt record kinds.
 */
package com.tordabex.app.domain

import androidx.compose.ui.graphics.Color
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.CategoryBreakdownItem
import com.tordabex.app.data.model.CategoryBreakdownStats
import com.tordabex.app.data.model.DebtOverviewStats
import com.tordabex.app.data.model.LedgerOverviewStats
import com.tordabex.app.data.model.PeriodOverviewStats
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

object AccountingStats {
  /**
   * The default "today" in this object comes from this fixed zone, not from the device zone.
   */
  private val zone = ZoneId.of("Asia/Shanghai")

  /**
   * Month and day are padded to two digits, so 2024-3-5 becomes "2024-03-05". The string range
   * checks below depend on this padding; the year itself is not padded.
   */
  fun toDateKey(date: LocalDate): String =
    "${date.year}-${date.monthValue.toString().padStart(2, '0')}-${date.dayOfMonth.toString().padStart(2, '0')}"

  /**
   * Weeks start on Monday. A Monday returns itself, and a Sunday returns the Monday six days
   * earlier.
   */
  fun weekStart(date: LocalDate): LocalDate = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

  enum class StatsRange(val label: String) {
    THIS_WEEK("本周"),
    LAST_WEEK("上周"),
    THIS_MONTH("本月"),
    LAST_MONTH("上月"),
    THIS_YEAR("本年"),
    LAST_YEAR("上年"),
    CUSTOM("自定义")
  }

  /**
   * Returns an inclusive start/end pair. For example, Wednesday 2024-05-15 gives THIS_WEEK =
   * 05-13..05-19. For CUSTOM, a missing start falls back to the first of this month and a missing
   * end to today. Nothing checks that start is not after end.
   */
  fun resolveStatsDateRange(
    range: StatsRange,
    today: LocalDate = LocalDate.now(zone),
    customStart: LocalDate? = null,
    customEnd: LocalDate? = null
  ): kotlin.Pair<LocalDate, LocalDate> = when (range) {
    StatsRange.THIS_WEEK -> {
      val start = weekStart(today)
      kotlin.Pair(start, start.plusDays(6))
    }
    StatsRange.LAST_WEEK -> {
      val start = weekStart(today).minusWeeks(1)
      kotlin.Pair(start, start.plusDays(6))
    }
    StatsRange.THIS_MONTH -> kotlin.Pair(
      today.withDayOfMonth(1),
      today.withDayOfMonth(today.lengthOfMonth())
    )
    StatsRange.LAST_MONTH -> {
      // The day is moved to the 1st before subtracting a month, so month lengths cannot clamp it.
      // From 2024-03-31 this gives 2024-02-01, and the pair ends on 2024-02-29.
      val lastMonthStart = today.withDayOfMonth(1).minusMonths(1)
      kotlin.Pair(
        lastMonthStart,
        lastMonthStart.withDayOfMonth(lastMonthStart.lengthOfMonth())
      )
    }
    StatsRange.THIS_YEAR -> kotlin.Pair(
      LocalDate.of(today.year, 1, 1),
      LocalDate.of(today.year, 12, 31)
    )
    StatsRange.LAST_YEAR -> kotlin.Pair(
      LocalDate.of(today.year - 1, 1, 1),
      LocalDate.of(today.year - 1, 12, 31)
    )
    StatsRange.CUSTOM -> kotlin.Pair(
      customStart ?: today.withDayOfMonth(1),
      customEnd ?: today
    )
  }

  private fun formatStatsRangeLabelShort(date: LocalDate): String =
    "${date.year}-${date.monthValue.toString().padStart(2, '0')}-${date.dayOfMonth.toString().padStart(2, '0')}"

  /**
   * A one-day range collapses to a single date instead of "d ~ d".
   */
  fun formatStatsRangeLabel(start: LocalDate, end: LocalDate): String =
    if (start == end) formatStatsRangeLabelShort(start)
    else "${formatStatsRangeLabelShort(start)} ~ ${formatStatsRangeLabelShort(end)}"

  /** 流水 / 统计中排除非现金流（人情往来、债务往来） */
  fun excludesFromCashFlow(kind: String?): Boolean = isDebtRecordKind(kind) || isHelpRecordKind(kind)

  /** 待自动入账：不计入流水与报表 */
  fun isPendingAuto(entry: AccountingEntry): Boolean = entry.status == "pending_auto"

  /** 统一口径：人情/债务 + 待自动入账，均不计入收支与报表 */
  fun excludesFromCashFlow(entry: AccountingEntry): Boolean =
    excludesFromCashFlow(entry.recordKind) || isPendingAuto(entry)

  /**
   * totalBalance sums all counted entries of the ledger across every date. monthIncome and
   * monthExpense only count entries in the month of today. entryCount is the size of the
   * unfiltered ledger list, so it includes excluded entries. Entry types other than income and
   * expense change no sum.
   */
  fun calcOverview(ledgerId: String, entries: List<AccountingEntry>, today: LocalDate = LocalDate.now(zone)): LedgerOverviewStats {
    // The first seven characters of the date key form the month prefix, for example "2024-05-15"
    // gives "2024-05".
    val monthPrefix = toDateKey(today).take(7)
    var total = 0.0
    var income = 0.0
    var expense = 0.0
    val ledgerEntries = entries.filter { it.ledgerId == ledgerId }
    for (e in ledgerEntries) {
      if (excludesFromCashFlow(e)) continue
      when (e.entryType) {
        "income" -> {
          total += e.amount
          if (e.entryDate.startsWith(monthPrefix)) income += e.amount
        }
        "expense" -> {
          total -= e.amount
          if (e.entryDate.startsWith(monthPrefix)) expense += e.amount
        }
      }
    }
    return LedgerOverviewStats(
      ledgerId = ledgerId,
      totalBalance = total,
      monthIncome = income,
      monthExpense = expense,
      monthNet = income - expense,
      entryCount = ledgerEntries.size
    )
  }

  /** 指定日期区间内账本总收入与总支出（非现金流已排除，与日流水统计口径一致） */
  fun calcPeriodOverview(
    ledgerId: String,
    entries: List<AccountingEntry>,
    startDate: String,
    endDate: String
  ): PeriodOverviewStats {
    var income = 0.0
    var expense = 0.0
    for (e in entries) {
      if (e.ledgerId != ledgerId || excludesFromCashFlow(e)) continue
      // Both bounds are inclusive, and the comparison is done on the raw entryDate string.
      if (e.entryDate < startDate || e.entryDate > endDate) continue
      when (e.entryType) {
        "income" -> income += e.amount
        "expense" -> expense += e.amount
      }
    }
    return PeriodOverviewStats(
      income = income,
      expense = expense,
      net = income - expense
    )
  }

  private fun calcBreakdownByType(
    ledgerId: String,
    entries: List<AccountingEntry>,
    categories: List<AccountingCategory>,
    entryType: String,
    startDate: String,
    endDate: String
  ): List<CategoryBreakdownItem> {
    // Entries with a null categoryId are grouped under a sentinel key, with a different key for
    // each entry type.
    val uncategorizedId = if (entryType == "expense") {
      "__uncategorized_expense__"
    } else {
      "__uncategorized_income__"
    }

    val inRange = entries.filter { e ->
      e.ledgerId == ledgerId &&
        e.entryType == entryType &&
        e.entryDate >= startDate &&
        e.entryDate <= endDate &&
        !excludesFromCashFlow(e)
    }
    val total = inRange.sumOf { it.amount }
    // An empty or non-positive total returns no items, which also keeps the ratio below from
    // dividing by zero.
    if (total <= 0.0) return emptyList()

    // A LinkedHashMap keeps first-seen order, and sortedByDescending is stable, so categories with
    // equal amounts stay in the order they first appeared.
    val bucket = LinkedHashMap<String, Double>()
    for (e in inRange) {
      val key = e.categoryId ?: uncategorizedId
      bucket[key] = (bucket[key] ?: 0.0) + e.amount
    }

    // The ratio is a percentage of this type's total, for example 30 out of 120 gives 25.0. An id
    // with no matching category is shown as "未知" with a null icon.
    return bucket.map { (categoryId, amount) ->
      if (categoryId == uncategorizedId) {
        CategoryBreakdownItem(
          categoryId = categoryId,
          name = "未分类",
          icon = "📦",
          amount = amount,
          ratio = amount / total * 100,
          entryType = entryType
        )
      } else {
        val cat = categories.find { it.id == categoryId }
        CategoryBreakdownItem(
          categoryId = categoryId,
          name = cat?.name ?: "未知",
          icon = cat?.icon,
          amount = amount,
          ratio = amount / total * 100,
          entryType = entryType
        )
      }
    }.sortedByDescending { it.amount }
  }

  /** 指定日期区间内的分类收支，支出与收入分开统计 */
  fun calcCategoryBreakdown(
    ledgerId: String,
    entries: List<AccountingEntry>,
    categories: List<AccountingCategory>,
    startDate: String,
    endDate: String
  ): CategoryBreakdownStats {
    val expenses = calcBreakdownByType(ledgerId, entries, categories, "expense", startDate, endDate)
    val income = calcBreakdownByType(ledgerId, entries, categories, "income", startDate, endDate)
    return CategoryBreakdownStats(expenses = expenses, incomes = income)
  }

  fun calcCategoryBreakdown(
    ledgerId: String,
    entries: List<AccountingEntry>,
    categories: List<AccountingCategory>,
    monthPrefix: String
  ): CategoryBreakdownStats {
    // monthPrefix is expected as "yyyy-MM". For "2024-02" the end becomes "2024-02-29". If parsing
    // fails, "-31" is used, which as a string bound still covers every day of that month.
    val startDate = "$monthPrefix-01"
    val endDate = runCatching {
      LocalDate.parse(startDate).withDayOfMonth(LocalDate.parse(startDate).lengthOfMonth())
    }.getOrNull()?.let { toDateKey(it) } ?: "$monthPrefix-31"
    return calcCategoryBreakdown(ledgerId, entries, categories, startDate, endDate)
  }

  /**
   * Computes both halves and returns only the expense list.
   */
  fun calcExpenseBreakdown(
    ledgerId: String,
    entries: List<AccountingEntry>,
    categories: List<AccountingCategory>,
    monthPrefix: String
  ): List<CategoryBreakdownItem> = calcCategoryBreakdown(ledgerId, entries, categories, monthPrefix).expenses

  fun groupEntriesByDate(entries: List<AccountingEntry>): List<kotlin.Pair<String, List<AccountingEntry>>> {
    // Sorts newest date first, then newest createdAt within a date. The LinkedHashMap keeps that
    // order, so groups come out date-descending. No entries are filtered out here.
    val sorted = entries.sortedWith(compareByDescending<AccountingEntry> { it.entryDate }.thenByDescending { it.createdAt })
    val map = LinkedHashMap<String, MutableList<AccountingEntry>>()
    for (e in sorted) {
      map.getOrPut(e.entryDate) { mutableListOf() }.add(e)
    }
    return map.entries.map { it.key to it.value }
  }

  /**
   * Filters by neither ledger nor date, so the caller decides the scope, such as one group from
   * groupEntriesByDate. Returns the pair (income, expense).
   */
  fun calcDayTotals(entries: List<AccountingEntry>): kotlin.Pair<Double, Double> {
    var income = 0.0
    var expense = 0.0
    for (e in entries) {
      if (excludesFromCashFlow(e)) continue
      when (e.entryType) {
        "income" -> income += e.amount
        "expense" -> expense += e.amount
      }
    }
    return kotlin.Pair(income, expense)
  }

  val accountTypeLabels: Map<String, String> = mapOf(
    "cash" to "现金",
    "bank" to "银行卡",
    "credit" to "信用卡",
    "investment" to "投资",
    "other" to "其他"
  )

  /**
   * recordKindLabel reads this map, and both a null kind and an unknown kind fall back to "普通".
   */
  val recordKindLabels: Map<String, String> = mapOf(
    "normal" to "普通",
    "social" to "人情",
    "help_received" to "TA帮了我",
    "help_given" to "我帮了TA",
    "debt_lend" to "借出",
    "debt_borrow" to "借入",
    "debt_repay_out" to "我还TA",
    "debt_repay_in" to "TA还我"
  )

  /**
   * value is the stored level key. The received and given texts are chosen by recordKind through
   * helpLevelMeaning and helpLevelScenarios.
   */
  data class HelpLevelOption(
    val value: String,
    val label: String,
    val hint: String,
    val receivedMeaning: String,
    val receivedScenarios: String,
    val givenMeaning: String,
    val givenScenarios: String
  )

  val HELP_LEVEL_OPTIONS = listOf(
    HelpLevelOption(
      "light", "顺手", "小事一桩",
      receivedMeaning = "TA 几乎不花时间，举手之劳",
      receivedScenarios = "顺路捎带、随手转发信息、临时指路",
      givenMeaning = "我几乎不花时间，举手之劳",
      givenScenarios = "顺路帮TA捎带、随手转发、临时指路"
    ),
    HelpLevelOption(
      "medium", "费心", "花时间精力",
      receivedMeaning = "TA 投入一定时间精力来帮忙",
      receivedScenarios = "帮忙搬家、临时照看、陪同办事、介绍资源",
      givenMeaning = "我投入一定时间精力来帮TA",
      givenScenarios = "帮TA搬家、临时照看、陪同办事、介绍资源"
    ),
    HelpLevelOption(
      "heavy", "鼎力", "雪中送炭",
      receivedMeaning = "TA 在关键时刻帮了大忙",
      receivedScenarios = "紧急救急、长期托管、牵线重要机会、通宵帮忙",
      givenMeaning = "我在关键时刻帮TA大忙",
      givenScenarios = "紧急救急、长期托管、牵线重要机会、通宵帮忙"
    )
  )

  /**
   * Returns null for a null level or an unknown one.
   */
  fun helpLevelLabel(level: String?): String? =
    HELP_LEVEL_OPTIONS.firstOrNull { it.value == level }?.label

  /** 根据记录类型返回对应的程度释义（我帮TA / TA帮我） */
  fun helpLevelMeaning(recordKind: String?, option: HelpLevelOption): String =
    if (recordKind == "help_given") option.givenMeaning else option.receivedMeaning

  fun helpLevelScenarios(recordKind: String?, option: HelpLevelOption): String =
    if (recordKind == "help_given") option.givenScenarios else option.receivedScenarios

  fun helpLevelPickerTitle(recordKind: String?): String = when (recordKind) {
    "help_given" -> "选择帮助等级 · 我帮了TA"
    "help_received" -> "选择帮助等级 · TA帮了我"
    else -> "选择帮助等级"
  }

  fun helpContentPlaceholder(recordKind: String?): String = when (recordKind) {
    "help_given" -> "如：帮TA搬家、介绍客户、临时照看"
    else -> "如：TA帮忙搬家、介绍客户、临时照看"
  }

  fun recordKindLabel(kind: String?) = recordKindLabels[kind ?: "normal"] ?: "普通"

  /**
   * Any kind with the "debt_" prefix counts. A prefixed kind that debtDelta does not list adds 0
   * to the balance.
   */
  fun isDebtRecordKind(kind: String?): Boolean = kind?.startsWith("debt_") == true

  fun isHelpRecordKind(kind: String?): Boolean = kind == "help_received" || kind == "help_given"

  /** 系统预置分类不对用户开放；仅 user_visible 的用户分类可见 */
  fun isSystemCategory(category: AccountingCategory): Boolean =
    !category.systemKey.isNullOrBlank() && !category.userVisible

  /** 录入/分类选择：仅展示可见、未隐藏的分类，并按「类型+名称」去重 */
  fun userVisibleCategories(categories: List<AccountingCategory>): List<AccountingCategory> {
    val hiddenKeys = mutableSetOf<String>()
    return categories
      .filter { !it.userHidden && it.userVisible }
      .filter { hiddenKeys.add("${it.categoryType}\u0000${it.name}") }
  }

  /** 分类管理：可删除的用户分类 */
  fun userManageableCategories(categories: List<AccountingCategory>): List<AccountingCategory> =
    userVisibleCategories(categories).filter { it.userDeletable }

  /**
   * Maps a contact record to the systemKey of its preset category. Only "social" depends on
   * entryType, and any other combination gives null. Pass the result to resolveCategoryId to get a
   * category id.
   */
  fun categorySystemKeyForContactRecord(recordKind: String, entryType: String): String? = when {
    recordKind == "social" && entryType == "income" -> "contact_social_income"
    recordKind == "social" && entryType == "expense" -> "contact_social_expense"
    recordKind == "help_received" -> "contact_help_received"
    recordKind == "help_given" -> "contact_help_given"
    recordKind == "debt_lend" -> "contact_debt_lend"
    recordKind == "debt_borrow" -> "contact_debt_borrow"
    recordKind == "debt_repay_out" -> "contact_debt_repay_out"
    recordKind == "debt_repay_in" -> "contact_debt_repay_in"
    else -> null
  }

  /**
   * Returns the id of the first category whose systemKey matches, or null when the key is blank or
   * no category matches.
   */
  fun resolveCategoryId(categories: List<AccountingCategory>, systemKey: String?): String? {
    if (systemKey.isNullOrBlank()) return null
    return categories.find { it.systemKey == systemKey }?.id
  }

  /** 债务净额变化：正数=TA欠我，负数=我欠TA */
  fun debtDelta(entry: AccountingEntry): Double = when (entry.recordKind ?: "normal") {
    "debt_lend" -> entry.amount
    "debt_repay_in" -> -entry.amount
    "debt_borrow" -> -entry.amount
    "debt_repay_out" -> entry.amount
    else -> 0.0
  }

  /**
   * Sums debtDelta over this contact's debt entries, across all ledgers and statuses. For example,
   * lending 500 and then receiving 200 back gives +300, meaning TA owes me 300.
   */
  fun calcContactNetDebt(entries: List<AccountingEntry>, contactId: String): Double =
    entries.filter { it.contactId == contactId && isDebtRecordKind(it.recordKind) }
      .sumOf { debtDelta(it) }

  /**
   * Any absolute value under 0.005, which would print as 0.00, is reported as no debt.
   */
  fun formatContactDebtLabel(netDebt: Double, currency: String = "CNY"): String {
    val abs = kotlin.math.abs(netDebt)
    if (abs < 0.005) return "无债务"
    val amount = formatCurrency(abs, currency)
    return if (netDebt > 0) "TA欠我 $amount" else "我欠TA $amount"
  }

  /**
   * Accepts the filters "social", "help" and "debt". Any other value returns all of the contact's
   * entries.
   */
  fun filterContactEntries(
    entries: List<AccountingEntry>,
    contactId: String,
    filter: String
  ): List<AccountingEntry> {
    val contactEntries = entries.filter { it.contactId == contactId }
    return when (filter) {
      "social" -> contactEntries.filter { (it.recordKind ?: "normal") == "social" }
      "help" -> contactEntries.filter { isHelpRecordKind(it.recordKind) }
      "debt" -> contactEntries.filter { isDebtRecordKind(it.recordKind) }
      else -> contactEntries
    }
  }

  /**
   * Each contact is netted on its own, and then positive and negative balances are summed apart,
   * not netted across contacts. For example, A at +300 and B at -100 give receivable 300, payable
   * 100, net 200. Entries whose contactId matches no contact are ignored, and each contact rescans
   * the whole entry list.
   */
  fun calcDebtOverview(entries: List<AccountingEntry>, contacts: List<AccountingContact>): DebtOverviewStats {
    var youOweMe = 0.0
    var iOweThem = 0.0
    for (c in contacts) {
      val net = calcContactNetDebt(entries, c.id)
      when {
        net > 0.005 -> youOweMe += net
        net < -0.005 -> iOweThem += -net
      }
    }
    return DebtOverviewStats(
      receivable = youOweMe,
      payable = iOweThem,
      net = youOweMe - iOweThem
    )
  }

  /**
   * The checks run in order: help, then debt, then income. Everything else, including expense,
   * gets the last colour.
   */
  fun contactRecordAccent(recordKind: String?, entryType: String): Color = when {
    isHelpRecordKind(recordKind) -> Color(0xFF0891B2)
    isDebtRecordKind(recordKind) -> Color(0xFFD97706)
    entryType == "income" -> Color(0xFF16A34A)
    else -> Color(0xFFDC2626)
  }

  /**
   * "%,.2f" uses the default locale's grouping and decimal marks; with comma grouping, 1234.5
   * becomes "¥1,234.50". Any other currency code is printed before the amount, followed by a
   * space.
   */
  fun formatCurrency(amount: Double, currency: String = "CNY"): String =
    when (currency) {
      "CNY" -> "¥${"%,.2f".format(amount)}"
      else -> "$currency ${"%,.2f".format(amount)}"
    }

  /**
   * Unknown types are returned unchanged.
   */
  fun entryTypeLabel(type: String) = when (type) {
    "expense" -> "支出"
    "income" -> "收入"
    else -> type
  }
}
