package com.tordabex.app.ui.accounting

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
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
        assertTrue(state.data!!.categories.any { it.systemKey == "contact_debt_lend" && !it.userVisible })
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
}
