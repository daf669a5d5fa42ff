package com.tordabex.app.ui.accounting

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import androidx.compose.runtime.mutableStateOf
import com.tordabex.app.data.model.CreateAccountingAutoRuleRequest
import com.tordabex.app.data.model.CreateAccountingEntryRequest
import com.tordabex.app.data.model.UpdateAccountingEntryRequest
import com.tordabex.app.domain.AccountingStats
import com.tordabex.stub.StubBackend
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in on its fixed port, waiting while another test run on this machine holds the port. */
fun startBackend(): StubBackend {
    val end = System.currentTimeMillis() + 180_000
    while (true) {
        try {
            return StubBackend().start()
        } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(200)
        }
    }
}

/** The accounting jobs through AccountingViewModel against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AccountingViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var app: Application
    private val today = AccountingStats.toDateKey(LocalDate.now(ZoneId.of("Asia/Shanghai")))

    @Before
    fun setUp() {
        backend = startBackend()
        app = ApplicationProvider.getApplicationContext()
        val user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
        ApiClient.reset(app)
    }

    @After
    fun tearDown() = backend.stop()

    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun loadedVm(): AccountingViewModel =
        AccountingViewModel(app).also { vm -> until("load") { vm.uiState.value.data != null } }

    private class Result {
        var message: String? = null
        var error = false
        val done get() = message != null
        val cb: (String, Boolean) -> Unit = { m, e -> message = m; error = e }
    }

    private fun AccountingViewModel.call(block: AccountingViewModel.((String, Boolean) -> Unit) -> Unit): Result {
        val r = Result()
        block(r.cb)
        until("callback") { r.done }
        return r
    }

    private fun AccountingViewModel.reloadedAfter(block: AccountingViewModel.((String, Boolean) -> Unit) -> Unit): Result {
        val before = uiState.value.data
        return call(block).also { until("reload") { uiState.value.data !== before } }
    }

    private fun AccountingViewModel.expense(amount: Double, date: String = today, kind: String? = null) =
        CreateAccountingEntryRequest(
            ledgerId = uiState.value.activeLedgerId!!, entryType = "expense", amount = amount, entryDate = date,
            recordKind = kind,
        )

    @Test
    fun openLoadsDefaultLedgerWithOverviewExcludingNonCashEntries() {
        val vm = loadedVm()
        val state = vm.uiState.value
        assertFalse(state.loading)
        assertEquals(state.data!!.ledgers.first().id, state.activeLedgerId)
        assertTrue(state.data.categories.any { it.systemKey == "contact_debt_lend" && !it.userVisible })
        vm.reloadedAfter { createEntry(expense(30.0), it) }
        vm.reloadedAfter { createEntry(expense(500.0, kind = "debt_lend"), it) }
        val overview = AccountingStats.calcOverview(state.activeLedgerId!!, vm.ledgerEntries())
        assertEquals(-30.0, overview.totalBalance, 0.001)
        assertEquals(30.0, overview.monthExpense, 0.001)
        assertEquals(2, AccountingStats.groupEntriesByDate(vm.ledgerEntries()).single().second.size)
    }

    @Test
    fun ledgersCreateRenameSwitchDeleteAndLimit() {
        val vm = loadedVm()
        val first = vm.uiState.value.activeLedgerId!!
        assertFalse(vm.reloadedAfter { createLedger("旅行", it) }.error)
        val second = vm.uiState.value.data!!.ledgers.single { it.name == "旅行" }.id
        vm.reloadedAfter { updateLedger(second, " 出差 ", it) }
        assertEquals("出差", vm.uiState.value.data!!.ledgers.single { it.id == second }.name)
        vm.selectLedger(second)
        assertEquals(second, vm.activeLedger()!!.id)
        vm.reloadedAfter { deleteLedger(second, it) }
        assertEquals(first, vm.uiState.value.activeLedgerId)
        assertTrue(vm.call { deleteLedger(first, it) }.error)
        repeat(4) { n -> vm.reloadedAfter { createLedger("L$n", it) } }
        val full = vm.call { createLedger("more", it) }
        assertTrue(full.error)
        assertEquals("账本数量已达上限（5）", full.message)
    }

    @Test
    fun addEntryOnceOnDoubleTapThenEditAndDelete() {
        val vm = loadedVm()
        val cat = AccountingStats.userVisibleCategories(vm.ledgerCategories()).first { it.categoryType == "income" }
        val req = CreateAccountingEntryRequest(
            ledgerId = vm.uiState.value.activeLedgerId!!, categoryId = cat.id, entryType = "income", amount = 88.5,
            entryDate = today, note = "奖金",
        )
        val r = Result()
        vm.createEntry(req, r.cb)
        vm.createEntry(req, r.cb)
        until("save") { r.done }
        assertEquals("记账成功", r.message)
        until("reload") { vm.ledgerEntries().isNotEmpty() }
        val entry = vm.ledgerEntries().single()
        assertEquals("奖金", entry.note)
        assertEquals(listOf(entry), vm.homeTodayEntries())

        vm.reloadedAfter {
            updateEntry(entry.id, UpdateAccountingEntryRequest(entryType = "expense", amount = 12.0, entryDate = today), it)
        }
        val edited = vm.ledgerEntries().single()
        assertEquals(12.0, edited.amount, 0.0)
        assertNull(edited.categoryId)
        vm.reloadedAfter { deleteEntry(entry.id, it) }
        assertTrue(vm.ledgerEntries().isEmpty())
        assertTrue(vm.call { deleteEntry(entry.id, it) }.error)
    }

    @Test
    fun hiddenAmountsHoldAfterRestart() {
        val vm = loadedVm()
        assertTrue(vm.uiState.value.amountsVisible)
        vm.toggleAmountsVisible()
        assertFalse(vm.uiState.value.amountsVisible)
        assertFalse(AccountingViewModel(app).uiState.value.amountsVisible)
    }

    @Test
    fun categoriesAddEditDeleteAndSystemOnesStayOut() {
        val vm = loadedVm()
        vm.reloadedAfter { createCategory(" 宠物 ", "expense", it) }
        val pet = vm.ledgerCategories().single { it.name == "宠物" }
        vm.reloadedAfter { updateCategory(pet.id, "萌宠", "income", it) }
        assertEquals("income", vm.ledgerCategories().single { it.id == pet.id }.categoryType)
        val manageable = AccountingStats.userManageableCategories(vm.ledgerCategories())
        assertTrue(manageable.any { it.id == pet.id })
        assertTrue(manageable.none { it.systemKey != null })
        val system = vm.ledgerCategories().first { it.systemKey == "contact_debt_lend" }
        assertTrue(vm.call { deleteCategory(system.id, it) }.error)
        vm.reloadedAfter { deleteCategory(pet.id, it) }
        assertTrue(vm.ledgerCategories().none { it.id == pet.id })
    }

    @Test
    fun templatesCreateEditDeleteAndFillTheForm() {
        val vm = loadedVm()
        val food = vm.ledgerCategories().first { it.name == "餐饮" }
        vm.reloadedAfter { createTemplate("午饭", "expense", 18.0, food.id, "食堂", it) }
        val t = vm.ledgerTemplates().single()
        assertEquals("食堂", t.note)
        val type = mutableStateOf("income")
        val amount = mutableStateOf("")
        val category = mutableStateOf("")
        val note = mutableStateOf("")
        applyEntryTemplate(type, amount, category, note, t)
        assertEquals(listOf("expense", "18", food.id, "食堂"), listOf(type.value, amount.value, category.value, note.value))
        vm.reloadedAfter { updateTemplate(t.id, "晚饭", "expense", null, null, null, it) }
        val edited = vm.ledgerTemplates().single()
        assertEquals("晚饭", edited.name)
        assertNull(edited.amount)
        assertNull(edited.note)
        vm.reloadedAfter { deleteTemplate(t.id, it) }
        assertTrue(vm.ledgerTemplates().isEmpty())
    }

    @Test
    fun contactsWithRecordsAndDebts() {
        val vm = loadedVm()
        vm.reloadedAfter { createContactRelationship("同事", it) }
        val rel = vm.ledgerContactRelationships().single()
        vm.reloadedAfter { createContact("老王", "邻居", rel.id, it) }
        val wang = vm.ledgerContacts().single()
        assertEquals("老王（同事）", formatContactLabel(wang, vm.ledgerContactRelationships()))
        vm.reloadedAfter { updateContact(wang.id, "王哥", null, null, it) }
        assertNull(vm.ledgerContacts().single().relationshipId)

        val ledger = vm.uiState.value.activeLedgerId!!
        fun record(option: ContactRecordTypeOption, amount: Double, help: String? = null) = CreateAccountingEntryRequest(
            ledgerId = ledger, entryType = option.entryType, amount = amount, entryDate = today, contactId = wang.id,
            recordKind = option.recordKind, helpLevel = help,
            categoryId = AccountingStats.resolveCategoryId(vm.ledgerCategories(), option.categorySystemKey),
        )
        val lend = CONTACT_RECORD_TYPE_OPTIONS.single { it.recordKind == "debt_lend" }
        val help = CONTACT_RECORD_TYPE_OPTIONS.single { it.recordKind == "help_given" }
        vm.reloadedAfter { createEntry(record(lend, 300.0), it) }
        vm.reloadedAfter { createEntry(record(help, 0.0, "heavy"), it) }
        val entries = vm.ledgerEntries()
        assertEquals("contact_debt_lend", vm.ledgerCategories().single { it.id == entries.first { e -> e.recordKind == "debt_lend" }.categoryId }.systemKey)
        assertEquals(300.0, AccountingStats.calcDebtOverview(entries, vm.ledgerContacts()).receivable, 0.0)
        assertEquals(0.0, AccountingStats.calcOverview(ledger, entries).totalBalance, 0.0)
        assertEquals(1, AccountingStats.filterContactEntries(entries, wang.id, "help").size)
        vm.openContactManagePage()
        vm.openContactDetailPage(wang.id)
        vm.openContactEditPage(wang.id)
        assertEquals(AccountingContactOverlay.Edit(wang.id), vm.currentContactOverlay())
        vm.closeContactPage()
        assertEquals(AccountingContactOverlay.Detail(wang.id), vm.currentContactOverlay())
        vm.openContactManagePage()
        assertEquals(listOf(AccountingContactOverlay.Manage), vm.uiState.value.contactOverlayStack)
        vm.closeContactPage()
        vm.closeContactPage()
        assertNull(vm.currentContactOverlay())
        vm.reloadedAfter { deleteContact(wang.id, it) }
        assertTrue(vm.ledgerContacts().isEmpty())
    }

    @Test
    fun monthGoalsSetAndClear() {
        val noLedger = Result()
        AccountingViewModel(app).updateMonthGoals(1.0, 1.0, noLedger.cb)
        assertEquals("请先选择账本", noLedger.message)
        val vm = loadedVm()
        assertEquals("月度目标已保存", vm.reloadedAfter { updateMonthGoals(8000.0, 3000.0, it) }.message)
        assertEquals(3000.0, vm.activeLedger()!!.monthExpenseTarget!!, 0.0)
        vm.reloadedAfter { updateMonthGoals(null, 2500.0, it) }
        assertNull(vm.activeLedger()!!.monthIncomeTarget)
        assertEquals(2500.0, vm.activeLedger()!!.monthExpenseTarget!!, 0.0)
    }

    @Test
    fun autoRulesWritePendingEntriesOutsideTotalsUntilConfirmed() {
        val vm = loadedVm()
        val ledger = vm.uiState.value.activeLedgerId!!
        val start = LocalDate.now(ZoneId.of("Asia/Shanghai")).minusDays(2).toString()
        vm.reloadedAfter {
            createAutoRule(CreateAccountingAutoRuleRequest(ledger, "房租", "expense", 100.0, scheduleType = "daily", startDate = start), it)
        }
        val rule = vm.ledgerAutoRules().single()
        val pending = vm.ledgerEntries()
        assertEquals(3, pending.size)
        assertTrue(pending.all { it.status == "pending_auto" && it.autoRuleId == rule.id })
        assertEquals(0.0, AccountingStats.calcOverview(ledger, pending).totalBalance, 0.0)

        vm.reloadedAfter { confirmEntry(pending[0].id, it) }
        val edit = UpdateAccountingEntryRequest(entryType = "expense", amount = 120.0, entryDate = pending[1].entryDate)
        assertEquals("已保存并生效", vm.reloadedAfter { updateAndConfirmEntry(pending[1].id, edit, it) }.message)
        vm.reloadedAfter { deleteEntry(pending[2].id, it) }
        val after = vm.ledgerEntries()
        assertEquals(listOf("confirmed", "confirmed"), after.map { it.status })
        assertEquals(-220.0, AccountingStats.calcOverview(ledger, after).totalBalance, 0.0)
        vm.reloadedAfter { setAutoRuleEnabled(rule.id, false, it) }
        assertFalse(vm.ledgerAutoRules().single().enabled)
        vm.reloadedAfter { deleteAutoRule(rule.id, it) }
        assertTrue(vm.ledgerAutoRules().isEmpty())
    }
}
