/*
 * Robolectric tests of TradingViewModel outside the screen. One test signs a user in against a
 * StubBackend that is then stopped, so load() fails; it pumps the main looper until the callback
 * runs and checks that loading ended with a non-blank error. The other checks that a price of 0 is
 * refused with a message before any request is made.
 */
package com.tordabex.app.ui.trading

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.stub.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The view model's error paths (its jobs run from the start in TradingJobsTest and TradingPriceJobsTest). */
@RunWith(RobolectricTestRunner::class)
class TradingViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun loadFailureShowsError() {
        // a signed-in user and no backend to answer
        val backend = StubBackend().start()
        // The token is real but its backend is stopped, so the load must fail on the network.
        AuthStore(app).saveSession(backend.issueToken(backend.createUser("t")), "1", "t")
        backend.stop()
        ApiClient.reset(app)
        val vm = TradingViewModel(app)
        var done = false
        vm.load { done = true }
        val end = System.currentTimeMillis() + 10_000
        // Callbacks are posted to the paused main looper, so it is run by hand until done or 10 s
        // have passed.
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(false, vm.uiState.value.loading)
        assertTrue(vm.uiState.value.error!!.isNotBlank())
    }

    @Test
    fun priceNotAboveZeroIsRefusedBeforeAnyRequest() {
        var msg: String? = null
        // A price of 0 is not above zero, so the message comes back without the unknown symbol id
        // "s" being looked up.
        TradingViewModel(app).updateRecentPrice("s", 0.0) { msg = it }
        assertEquals("请输入有效价格", msg)
    }
}
