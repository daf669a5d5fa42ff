package com.tordabex.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.WindowCompat
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.HomeModuleLayout
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinPerson
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.wxapi.WXEntryActivity
import com.tordabex.stub.CheckinStore
import com.tordabex.stub.FilesData
import com.tordabex.stub.publishRelease
import com.tordabex.stub.shell
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start's jobs, from MainActivity on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val main = MainActivityRule()
    private val app get() = main.app
    private val backend get() = main.backend
    private val compose get() = main.compose
    private val scenario get() = main.scenario

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) = main.start(intent)
    private fun waitForText(text: String) = main.waitForText(text)
    private fun signedIn() = main.signedIn()

    /** Taps WeChat sign-in: the stand-in answers, and the system starts WXEntryActivity with the answer. */
    private fun signInWithWeChat() {
        waitForText("微信登录")
        compose.onNodeWithText("微信登录").performClick()
        compose.waitForIdle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component?.className)
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }

    @Test
    fun consentThenWeChatSignInThenHome() {
        start()
        waitForText("同意")
        compose.onNodeWithText("同意").performClick()
        assertTrue(SettingsStore(app).hasAcceptedPrivacyPolicy())
        signInWithWeChat()
        waitForText("我的应用")
        assertNotNull(AuthStore(app).getToken())
        val user = backend.findUser { it.shell.openId == "wx-user-1" }!!
        // a later start goes straight home and posts a heartbeat
        assertNull(user.shell.lastSeenAt)
        main.resetAccessTracker()
        scenario!!.recreate()
        waitForText("我的应用")
        compose.waitUntil(10_000) { user.shell.lastSeenAt != null }
    }

    @Test
    fun refusedCodeShowsTheMessageAndStaysOnSignIn() {
        start()
        waitForText("同意")
        compose.onNodeWithText("同意").performClick()
        System.setProperty("wechat.standin.openid", "")
        signInWithWeChat()
        waitForText("微信授权码无效")
        compose.onNodeWithText("微信登录").assertExists()
        assertNull(AuthStore(app).getToken())
    }

    @Test
    fun homeShowsVisibleModulesInOrderAndOpensOne() {
        val user = signedIn()
        user.shell.layout = user.shell.layout.copy(
            configured = true,
            order = listOf("accounting", "checkin", "trading", "todo", "change", "files"),
            hidden = listOf("change"),
        )
        backend.shell.unavailableModules += "todo"
        val checkin = user.store("checkin") { CheckinStore().also { it.persons += CheckinPerson(it.id(), "我", 0, "t", "t") } }
        val plan = listOf("晨跑", "读书").map {
            CheckinItem(checkin.id(), checkin.persons[0].id, it, "daily", null, executionCount = 1, createdAt = "t", updatedAt = "t")
        }
        checkin.items += plan
        start()
        waitForText("交易纪律")
        // the server's layout and module list arrive after the first frame
        compose.waitUntil(20_000) {
            listOf("记录变化", "待办").all { runCatching { compose.onNodeWithText(it).assertDoesNotExist() }.isSuccess }
        }
        val top = { label: String -> compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("记账") < top("交易纪律"))
        compose.onNodeWithText("学习资料").assertExists()
        compose.onNodeWithText("记录变化").assertDoesNotExist()
        compose.onNodeWithText("待办").assertDoesNotExist()
        // the check-in card lists today's undone items; the "completed" line stands only when none is left
        waitForText("○ 晨跑")
        compose.onNodeWithText("○ 读书").assertExists()
        compose.onNodeWithText("今日打卡已完成").assertDoesNotExist()
        val today = CheckinStats.toDateKey(LocalDate.now(ZoneId.of("Asia/Shanghai")))
        checkin.logs += plan.map { CheckinLog(checkin.id(), it.id, today, 1, "t", "t") }
        assertEquals(
            HomeModuleLayout(listOf("accounting", "checkin", "trading", "todo", "change", "files"), setOf("change")),
            SettingsStore(app).getHomeModuleLayout(),
        )
        // each card opens its module's screen, and back returns home
        listOf("交易纪律" to "更新日志", "打卡计划" to "今日完成", "记账" to "本月收入", "学习资料" to "导入文件")
            .forEach { (card, shown) ->
                compose.onNodeWithText(card).performClick()
                waitForText(shown)
                scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                waitForText("我的应用")
                compose.onNodeWithText(shown).assertDoesNotExist()
            }
        // back home, the modules reload: both items are done
        waitForText("今日打卡已完成")
        compose.onNodeWithText("○ 晨跑").assertDoesNotExist()
    }

    @Test
    fun archiveHandedInOpensTheFilesModuleAndImports() {
        val user = signedIn()
        val zip = File(app.cacheDir, "资料.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("第一章.txt"))
            out.write("第一章正文".toByteArray())
            out.closeEntry()
        }
        start(Intent(Intent.ACTION_VIEW).setClass(app, MainActivity::class.java).setDataAndType(Uri.fromFile(zip), "application/zip"))
        waitForText("资料")
        compose.waitUntil(10_000) {
            user.store("files") { FilesData() }.libraries["filemgr-user-default-root"]?.fileCount == 1
        }
        // turned, the activity is made anew with the same intent: the archive is not imported twice
        scenario!!.recreate()
        waitForText("资料")
        repeat(20) { Thread.sleep(100); main.idle() }
        assertEquals(1, user.store("files") { FilesData() }.libraries["filemgr-user-default-root"]?.fileCount)
    }

    @Test
    fun updateIsOfferedDownloadedAndHandedToTheInstaller() {
        signedIn()
        val apk = ByteArray(4096) { it.toByte() }
        backend.publishRelease("1.0.59", apk, forceUpdate = true)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        start()
        waitForText("发现新版本（需升级）")
        compose.onNodeWithText("稍后").assertDoesNotExist()
        compose.onNodeWithText("立即下载").performClick()
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).peekNextStartedActivity()?.type == "application/vnd.android.package-archive"
        }
        val install = shadowOf(app).nextStartedActivity
        val file = File(app.filesDir, "updates").listFiles()!!.single { it.name.endsWith(".apk") }
        assertArrayEquals(apk, file.readBytes())
        assertEquals("com.tordabex.app.fileprovider", install.data?.authority)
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

    /** Settings opened from the top bar: the theme turns at once and holds; log out, and another user signs in. */
    @Test
    fun themeHoldsAndLogoutLetsAnotherUserIn() {
        signedIn().shell.nickname = "甲"
        start()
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
        signInWithWeChat()
        compose.waitUntil(10_000) { backend.findUser { it.shell.openId == "wx-user-2" } != null }
        backend.findUser { it.shell.openId == "wx-user-2" }!!.shell.nickname = "乙"
        openSettings("乙")
        compose.onNodeWithText("甲").assertDoesNotExist()
    }
}
