package com.tordabex.app.ui.home

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import com.tordabex.app.HomeModuleEditorPage
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.HomeLayoutSync
import com.tordabex.app.data.HomeModuleLayout
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.model.HomeModuleLayoutDto
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.theme.AssistantTheme
import com.tordabex.app.ui.theme.ThemeMode
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel
import com.tordabex.stub.StubBackend
import com.tordabex.stub.UserData
import com.tordabex.stub.shell
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home module editor over home, as the app's frame lays them out, and the layout rules under it, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HomeModuleEditorTest {
    @get:Rule(order = 0)
    val registerHost = TestRule { base, _ ->
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addActivityIfNotPresent(ComponentName(RuntimeEnvironment.getApplication(), ComponentActivity::class.java))
        base
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()
    private lateinit var backend: StubBackend
    private lateinit var user: UserData
    private val app get() = RuntimeEnvironment.getApplication()
    private val ids = SettingsStore.DEFAULT_MODULE_IDS

    @Before
    fun setUp() {
        backend = run {
            repeat(600) { runCatching { return@run StubBackend().start() }; Thread.sleep(100) }
            StubBackend().start()
        }
        user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), user.username)
        ApiClient.reset(app)
    }

    @After
    fun tearDown() = backend.stop()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what in\n" + compose.onAllNodes(isRoot()).printToString(99) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.waitForIdle()
            Thread.sleep(5)
        }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun editorMovesAndHidesModulesAndHomeFollows() {
        backend.shell.unavailableModules += "files"
        var editorOpen by mutableStateOf(true)
        var version by mutableIntStateOf(0)
        compose.setContent {
            AssistantTheme(ThemeMode.Light) {
                Box {
                    HomeScreen(
                        onModuleSelected = {}, onDismissEditor = {}, onSnackbarShow = {}, layoutVersion = version,
                        tradingViewModel = TradingViewModel(app), checkinViewModel = CheckinViewModel(app),
                        accountingViewModel = AccountingViewModel(app), todoViewModel = TodoViewModel(app),
                        changeViewModel = ChangeViewModel(app),
                    )
                    if (editorOpen) HomeModuleEditorPage(editorOpen, { editorOpen = it }, version, { version = it })
                }
            }
        }
        // The server had no layout: the local one is uploaded. Unavailable modules aren't offered.
        waitFor("upload") { user.shell.layout.configured }
        assertEquals(ids, user.shell.layout.order)
        waitFor("editor rows") { compose.onAllNodesWithContentDescription("下移").fetchSemanticsNodes().size == 5 }

        compose.onAllNodesWithContentDescription("下移")[0].performClick()
        waitFor("move saved") { user.shell.layout.order.take(2) == listOf("checkin", "trading") }
        waitFor("second bump ($version)") { version == 2 }
        compose.onAllNodes(isToggleable())[1].performClick() // trading, now second
        waitFor("hide saved") { user.shell.layout.hidden == listOf("trading") }
        assertEquals(HomeModuleLayout(listOf("checkin", "trading") + ids.drop(2), setOf("trading")), SettingsStore(app).getHomeModuleLayout())

        compose.onAllNodesWithContentDescription("关闭")[0].performClick()
        waitFor("home without trading") { !editorOpen && shown("打卡计划") && !shown("交易纪律") }
    }

    @Test
    fun layoutRulesAndTheSyncsTwoBranches() = runBlocking {
        // Unknown, blank and repeated ids are dropped, missing known ids appended; unknown hidden ids dropped.
        val layout = HomeLayoutSync.fromDto(HomeModuleLayoutDto(true, listOf("todo", "x", "", "todo", "change"), listOf("files", "y")))
        assertEquals(HomeModuleLayout(listOf("todo", "change", "trading", "checkin", "accounting", "files"), setOf("files")), layout)
        // Home leaves off hidden and unavailable modules and takes the server's names.
        val home = resolveHomeModules(layout, mapOf("change" to false, "todo" to true), mapOf("todo" to "清单"))
        assertEquals(listOf("清单", "交易纪律", "打卡计划", "记账"), home.map { it.label })
        // Moves count only the listed ids; the others keep their slots.
        assertEquals(listOf("a", "x", "c", "b"), moveAvailableModule(listOf("a", "x", "b", "c"), setOf("a", "b", "c"), 2, 1))
        assertEquals(listOf("a", "b"), moveAvailableModule(listOf("a", "b"), setOf("a", "b"), 0, -1))

        // A configured server layout replaces the local one.
        user.shell.layout = HomeModuleLayoutDto(true, listOf("files", "todo"), listOf("trading"))
        val synced = HomeLayoutSync.syncFromServer(app)
        assertEquals(listOf("files", "todo", "trading", "checkin", "accounting", "change"), synced.order)
        assertEquals(synced, SettingsStore(app).getHomeModuleLayout())
    }
}
