/*
 * Tests AccountingViewModel directly against a StubBackend, with a session for a new user saved
 * and ApiClient reset in setUp. One test checks that refused writes report an error through their
 * callbacks; the other checks how the contact overlay stack pushes, pops and is replaced. until
 * steps the main looper 50 ms at a time for up to 10 seconds. call turns a callback-taking method
 * into a blocking message and error flag.
 */
package com.tordabex.app.ui.accounting

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.stub.StubBackend
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The view model's error paths and its contact page stack (the jobs run from the start in AccountingJobsTest). */
@RunWith(RobolectricTestRunner::class)
class AccountingViewModelTest {
    private lateinit var backend: StubBackend
    private lateinit var app: Application

    @Before
    fun setUp() {
        backend = StubBackend().start()
        app = ApplicationProvider.getApplicationContext()
        val user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), "t")
        ApiClient.reset(app)
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Checks cond first, then moves the main looper's clock 50 ms and sleeps 5 ms of real time per
     * round, failing with "timed out" after 10 seconds.
     */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Calls [block] and waits for its result: message and whether it is an error. */
    private fun AccountingViewModel.call(block: AccountingViewModel.((String, Boolean) -> Unit) -> Unit): Pair<String, Boolean> {
        var result: Pair<String, Boolean>? = null
        // The callback stores the message and error flag, and until then waits for it; a method
        // that never calls back makes the call time out.
        block { m, e -> result = m to e }
        until { result != null }
        return result!!
    }

    @Test
    fun refusedWritesReportErrors() {
        // A fresh view model with no active ledger yet refuses goals with this message as an
        // error.
        assertEquals("请先选择账本" to true, AccountingViewModel(app).call { updateMonthGoals(1.0, 1.0, it) })
        val vm = AccountingViewModel(app)
        until { vm.uiState.value.activeLedgerId != null }
        // Once a ledger is active, each of these is refused as an error: deleting the system
        // category contact_debt_lend, deleting the only ledger, and deleting an unknown entry id.
        val system = vm.ledgerCategories().first { it.systemKey == "contact_debt_lend" }
        assertTrue(vm.call { deleteCategory(system.id, it) }.second)
        assertTrue(vm.call { deleteLedger(vm.uiState.value.activeLedgerId!!, it) }.second)
        assertTrue(vm.call { deleteEntry("missing", it) }.second)
    }

    @Test
    fun contactPageStackPushesClosesAndManageReplaces() {
        val vm = AccountingViewModel(app)
        vm.openContactManagePage()
        vm.openContactDetailPage("c1")
        vm.openContactEditPage("c1")
        // Manage, then Detail, then Edit are pushed, and the top of the stack is Edit for c1.
        assertEquals(AccountingContactOverlay.Edit("c1"), vm.currentContactOverlay())
        vm.closeContactPage()
        assertEquals(AccountingContactOverlay.Detail("c1"), vm.currentContactOverlay())
        // Opening the manage page replaces the whole stack with Manage alone instead of pushing
        // onto it.
        vm.openContactManagePage()
        assertEquals(listOf(AccountingContactOverlay.Manage), vm.uiState.value.contactOverlayStack)
        vm.closeContactPage()
        // A second close on the now empty stack still leaves no current overlay.
        vm.closeContactPage()
        assertNull(vm.currentContactOverlay())
    }
}
