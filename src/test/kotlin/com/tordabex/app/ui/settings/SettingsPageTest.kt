package com.tordabex.app.ui.settings

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.FileProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.tordabex.app.SettingsPage
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.model.MediaResourceResponse
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.theme.AssistantTheme
import com.tordabex.app.ui.theme.ThemeMode
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel
import com.tordabex.stub.StubBackend
import com.tordabex.stub.UserData
import com.tordabex.stub.setContact
import com.tordabex.stub.shell
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings page as the app's frame lays it over home (SettingsPage with the real view models), on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {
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

    private var showSettings by mutableStateOf(true)
    private var homeLayoutVersion by mutableIntStateOf(0)
    private var logouts = 0
    private val themes = mutableListOf<ThemeMode>()
    private var picked: Uri? = null

    @Before
    fun setUp() {
        backend = run {
            repeat(600) { runCatching { return@run StubBackend().start() }; Thread.sleep(100) }
            StubBackend().start()
        }
        user = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), user.username)
        ApiClient.reset(app)
        forgetFileProviderPaths()
    }

    @After
    fun tearDown() {
        backend.stop()
        forgetFileProviderPaths()
    }

    // FileProvider keeps its roots per authority for the JVM, while each test has its own data dir.
    private fun forgetFileProviderPaths() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    private fun show() {
        // The device's photo picker answers with [picked].
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, picked)
            }
        }
        val owner = object : ActivityResultRegistryOwner { override val activityResultRegistry = registry }
        compose.setContent {
            AssistantTheme(ThemeMode.Light) {
                CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) {
                    if (showSettings) SettingsPage(
                        onThemeModeChange = { themes += it },
                        onLogout = { logouts++ },
                        showSettings = showSettings,
                        onShowSettingsChange = { showSettings = it },
                        showHomeModuleEditor = false,
                        onShowHomeModuleEditorChange = {},
                        homeLayoutVersion = homeLayoutVersion,
                        onHomeLayoutVersionChange = { homeLayoutVersion = it },
                        scope = rememberCoroutineScope(),
                        snackbarHostState = SnackbarHostState(),
                        tradingVm = TradingViewModel(app),
                        checkinVm = CheckinViewModel(app),
                        accountingVm = AccountingViewModel(app),
                        todoVm = TodoViewModel(app),
                        changeVm = ChangeViewModel(app),
                    )
                }
            }
        }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what in\n" + compose.onAllNodes(isRoot()).printToString(99) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.waitForIdle()
            Thread.sleep(5)
        }
    }

    private fun waitForText(text: String, present: Boolean = true) =
        waitFor("'$text' ${if (present) "shown" else "gone"}") {
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
        }

    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()

    private fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Test
    fun profileIsRefreshedAndEditedWithANewAvatar() {
        user.shell.nickname = "小林"
        show()
        waitForText("小林")
        click("点击修改头像和昵称")
        waitForText("编辑资料")
        compose.onNode(hasSetTextAction()).performTextClearance()
        click("保存")
        waitForText("昵称不能为空")

        picked = Uri.fromFile(File(app.cacheDir, "me.png").apply { writeBytes(png()) })
        compose.onNodeWithText("点击头像从相册选择图片").assertExists()
        compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("头像"))[1].performClick()
        compose.onNode(hasSetTextAction()).performTextInput("老林")
        click("保存")
        waitForText("编辑资料", present = false)
        waitForText("老林")
        assertEquals("老林", AuthStore(app).getNickname())
        assertEquals("老林", user.shell.nickname)
        assertTrue(user.shell.avatarKey!!, AuthStore(app).getAvatarUrl()!!.endsWith(user.shell.avatarKey!!))
    }

    @Test
    fun themeAndHomeColumnsAreKept() {
        show()
        click("深色")
        click("5 列")
        click("3 列")
        assertEquals(listOf(ThemeMode.Dark), themes)
        assertEquals("dark", SettingsStore(app).getThemeMode())
        assertEquals(3, SettingsStore(app).getHomeModuleColumns())
        assertEquals(2, homeLayoutVersion)

        // A restart reads the stored values back; out-of-range columns fall back to two.
        SettingsStore(app).setHomeModuleColumns(6)
        assertEquals(6, SettingsStore(app).getHomeModuleColumns())
        app.getSharedPreferences("assistant_settings", Context.MODE_PRIVATE).edit().putInt("home_module_columns", 9).commit()
        assertEquals(2, SettingsStore(app).getHomeModuleColumns())
        SettingsStore(app).setThemeMode("light")
        assertEquals("light", SettingsStore(app).getThemeMode())
    }

    @Test
    fun contactQrIsShownAndCopied() {
        backend.setContact("小助手", png())
        user.shell.media["1"] = MediaResourceResponse(id = "1", fileSize = 1536)
        show()
        waitForText("企业微信：小助手")
        waitForText("共 1 个文件")
        compose.onNodeWithText("已占用 1.5 KB").assertExists()
        waitForText("复制二维码")
        click("复制二维码")
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        waitFor("clip") { clipboard.primaryClip != null }
        assertTrue(clipboard.primaryClip!!.getItemAt(0).uri.toString().startsWith("content://com.tordabex.app.fileprovider/"))
    }

    @Test
    fun contactHintWhenNotConfigured() {
        show()
        waitForText("暂未配置企业微信二维码")
    }

    @Test
    fun privacyPolicyOpensAndGoesBack() {
        show()
        click("隐私政策")
        waitForText("五、联系我们")
        compose.onAllNodesWithContentDescription("返回").onLast().performClick()
        waitForText("五、联系我们", present = false)
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp") // a phone's height: the poster's 420dp leaves its buttons room
    fun posterIsGeneratedAndShared() {
        show()
        click("生成海报")
        waitForText("分享海报预览")
        click("分享海报")
        var chooser: Intent? = null
        waitFor("chooser") { shadowOf(app).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.tordabex.app.fileprovider", uri.authority)
        // The poster's QR code leads to the landing page derived from the API base.
        val poster = BitmapFactory.decodeFile(File(app.cacheDir, "share/" + uri.lastPathSegment).path)
        val pixels = IntArray(poster.width * poster.height).also { poster.getPixels(it, 0, poster.width, 0, 0, poster.width, poster.height) }
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(poster.width, poster.height, pixels))))
        assertEquals("http://127.0.0.1:18080/assistant/", qr.text)
    }

    @Test
    fun deleteAccountForgetsTheUserOrShowsTheFailure() {
        show()
        backend.revokeTokens(user)
        click("注销账号")
        click("确认删除")
        waitForText("注销失败，请稍后重试")
        AuthStore(app).saveSession(backend.issueToken(user), user.id.toString(), user.username)
        click("确认删除")
        waitFor("logout") { logouts == 1 }
        assertNull(backend.findUser { it.id == user.id })
        assertNull(AuthStore(app).getToken())
    }
}
