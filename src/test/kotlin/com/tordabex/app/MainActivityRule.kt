package com.tordabex.app

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.arch.core.internal.FastSafeIterableMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AppAccessTracker
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.SettingsStore
import com.tordabex.stub.StubBackend
import com.tordabex.stub.UserData
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * MainActivity started as the system starts the app, on the stand-ins: a test class holds one
 * (`@get:Rule val main = MainActivityRule()`), signs a user in with [signedIn], then [start]s and drives the app
 * through [compose].
 */
class MainActivityRule : TestRule {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val backend = StubBackend()
    val compose = createEmptyComposeRule()
    var scenario: ActivityScenario<MainActivity>? = null

    private val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            ApiClient.reset(app)
            backend.start()
            // What the system does when the process starts: androidx.startup's provider starts
            // ProcessLifecycleOwner. Each test is a new process, so AppAccessTracker installs anew.
            // ProcessLifecycleOwner is one object for the JVM, while a new process starts it with no observers and no
            // started activity: earlier tests' observers (AppAccessTracker's, with their Application) would answer too.
            val owner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            val registry = owner.lifecycle as LifecycleRegistry
            LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
                .set(registry, FastSafeIterableMap<Any, Any>())
            registry.currentState = Lifecycle.State.CREATED
            mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
                ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
            }
            // androidx.startup keeps what it has initialised in a static: cleared, it attaches the owner to this
            // test's Application.
            AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.tordabex.app.androidx-startup")
            resetAccessTracker()
            // Process-wide caches that a new process starts without: the view model factory holds the
            // Application of the JVM's first test, FileProvider the paths made under it.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
        override fun after() {
            scenario?.close()
            backend.stop()
            System.clearProperty("wechat.standin.openid")
        }
    }).around(compose)

    override fun apply(base: Statement, description: Description): Statement = chain.apply(base, description)

    /** AppAccessTracker as a new process has it: not installed, no ping yet (its clock is Robolectric's, which starts anew each test). */
    fun resetAccessTracker() {
        (AppAccessTracker::class.java.getDeclaredField("installed").apply { isAccessible = true }
            .get(AppAccessTracker) as AtomicBoolean).set(false)
        (AppAccessTracker::class.java.getDeclaredField("lastPingAt").apply { isAccessible = true }
            .get(AppAccessTracker) as AtomicLong).set(0L)
    }

    /** A user of the stand-in, signed in on the device, privacy policy accepted. */
    fun signedIn(name: String = "t"): UserData {
        val user = backend.createUser(name)
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), user.username)
        SettingsStore(app).setPrivacyPolicyAccepted(true)
        return user
    }

    fun start(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    /** Runs what the main looper holds (coroutine results posted to the main thread). */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitForText(text: String, timeoutMs: Long = 20_000) = compose.waitUntil(timeoutMs) {
        idle()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Starts signed in, taps the module's home card and waits for a text of its screen. */
    fun openModule(card: String, shown: String) {
        start()
        waitForText(card)
        compose.onNodeWithText(card).performClick()
        waitForText(shown)
    }

    fun back() {
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }
}
