package com.tordabex.app

import android.app.Application
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.WindowCompat
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AppAccessTracker
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.wxapi.WXEntryActivity
import com.tordabex.stub.StubBackend
import com.tordabex.stub.shell
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings opened from the start's top bar: the theme turns at once and holds; log out, and another user signs in. */
@RunWith(RobolectricTestRunner::class)
class SettingsStartTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val backend = StubBackend()
    private val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            ApiClient.reset(app)
            backend.start()
            // As StartTest: the process start's provider starts ProcessLifecycleOwner; AppAccessTracker installs anew.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.tordabex.app.androidx-startup")
            (AppAccessTracker::class.java.getDeclaredField("installed").apply { isAccessible = true }
                .get(AppAccessTracker) as AtomicBoolean).set(false)
        }
        override fun after() {
            scenario?.close()
            backend.stop()
            System.clearProperty("wechat.standin.openid")
        }
    }).around(compose)

    private fun waitForText(text: String) = compose.waitUntil(20_000) {
        runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess
    }

    private fun openSettings(name: String) {
        waitForText("我的应用")
        compose.onNodeWithContentDescription("设置").performClick()
        waitForText(name)
    }

    /** AssistantTheme asks for light status bars under a light theme. */
    private fun light(): Boolean {
        var light = false
        scenario!!.onActivity { light = WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars }
        return light
    }

    @Test
    fun themeHoldsAndLogoutLetsAnotherUserIn() {
        val user = backend.createUser("t").apply { shell.nickname = "甲" }
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), user.username)
        SettingsStore(app).setPrivacyPolicyAccepted(true)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        openSettings("甲")
        assertTrue(light())
        compose.onNodeWithText("深色").performClick()
        compose.waitUntil(5_000) { !light() }
        scenario!!.recreate()
        openSettings("甲")
        assertTrue(!light())

        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        waitForText("微信登录")
        assertNull(AuthStore(app).getToken())
        System.setProperty("wechat.standin.openid", "wx-user-2")
        compose.onNodeWithText("微信登录").performClick()
        compose.waitForIdle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component?.className)
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
        compose.waitUntil(10_000) { backend.findUser { it.shell.openId == "wx-user-2" } != null }
        backend.findUser { it.shell.openId == "wx-user-2" }!!.shell.nickname = "乙"
        openSettings("乙")
        compose.onNodeWithText("甲").assertDoesNotExist()
    }
}
