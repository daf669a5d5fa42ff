/*
 * Robolectric UI tests that drive the settings screen of MainActivity through MainActivityRule.
 * Each job's effect is checked in the composed UI, in the user's record on main.backend
 * (user.shell), and in the app's local stores (AuthStore, SettingsStore) or platform services such
 * as the clipboard and started intents. Most tests seed server data, then call main.start, then
 * reach settings from home with openSettings, so data changed after start only shows once settings
 * is opened again. Waiting goes through waitUntil and main.waitForText, and main.idle runs the app
 * between checks.
 */
package com.tordabex.app.ui.settings

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.tordabex.app.MainActivityRule
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.HomeModuleLayout
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.model.MediaResourceResponse
import com.tordabex.stub.setContact
import com.tordabex.stub.shell
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings' jobs, from MainActivity on the stand-ins: settings opens from home's top bar. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * The rule sits on the getter so JUnit can find it, and it supplies app, compose, backend and
     * scenario to the tests.
     */
    @get:Rule
    val main = MainActivityRule()
    /**
     * These are getters, so each access reads main's current app and compose instead of a value
     * captured when the class is built.
     */
    private val app get() = main.app
    private val compose get() = main.compose
    /**
     * This is the default module order, which the editor test expects the server to receive when
     * it had no layout.
     */
    private val ids = SettingsStore.DEFAULT_MODULE_IDS

    /**
     * Waits for home's "我的应用" before tapping the "设置" icon, then waits for [shown]. Callers pass a
     * text that appears only once the needed server data has loaded (a nickname, a contact name, a
     * file count), so the wait also proves that load.
     */
    private fun openSettings(shown: String = "点击修改头像和昵称") {
        main.waitForText("我的应用")
        compose.onNodeWithContentDescription("设置").performClick()
        main.waitForText(shown)
    }

    /**
     * performScrollTo throws when the node has no scrollable ancestor, so that attempt is wrapped
     * in runCatching and the click happens either way.
     */
    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()

    /**
     * Substring matching finds the text inside longer labels, and returning a Boolean instead of
     * asserting lets waitUntil poll for presence as well as absence.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls for up to 15 000 ms and lets main.idle run the app before every check. A condition
     * that is still false by then makes compose.waitUntil fail the test.
     */
    private fun waitUntil(done: () -> Boolean) = compose.waitUntil(15_000) { main.idle(); done() }

    /**
     * Makes a 40×40 solid black PNG, used as image bytes for the avatar and the contact QR. The
     * quality argument 100 does not change the output, because PNG is lossless.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * The nickname is changed on the server before start, so seeing "小林" in settings proves the
     * profile was refreshed. An empty nickname is refused; then a new name and a picked avatar are
     * saved to both the server and AuthStore.
     */
    @Test
    fun profileIsRefreshedAndEditedWithANewAvatar() {
        val user = main.signedIn()
        user.shell.nickname = "小林"
        main.start()
        openSettings("小林")
        click("点击修改头像和昵称")
        main.waitForText("编辑资料")
        // Saving with the only text field cleared must show the empty-nickname message, and the
        // editor stays open for the retry below.
        compose.onNode(hasSetTextAction()).performTextClearance()
        click("保存")
        main.waitForText("昵称不能为空")

        // The device's photo picker answers with an image.
        compose.onAllNodes(hasContentDescription("头像"))[1].performClick()
        // The second "头像" node, tapped above, launches the picker. The image the picker will hand
        // back is written to cacheDir first, so Uri.fromFile points at real PNG bytes.
        val picked = Uri.fromFile(File(app.cacheDir, "me.png").apply { writeBytes(png()) })
        // Under Robolectric the shadow returns the intent the activity started for a result, and
        // receiveResult delivers RESULT_OK with the file's Uri, as a picker would.
        main.scenario!!.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        compose.onNode(hasSetTextAction()).performTextInput("老林")
        click("保存")
        // Waits until the editor has closed and settings shows the new name.
        waitUntil { !shown("编辑资料") && shown("老林") }
        assertEquals("老林", user.shell.nickname)
        assertEquals("老林", AuthStore(app).getNickname())
        // The stored avatar URL must end with the key the server recorded; the key doubles as the
        // failure message.
        assertTrue(user.shell.avatarKey!!, AuthStore(app).getAvatarUrl()!!.endsWith(user.shell.avatarKey!!))
    }

    /**
     * Choosing three columns is stored at once and changes home's grid.
     */
    @Test
    fun chosenColumnsAreKeptAndHomeUsesThem() {
        main.signedIn()
        main.start()
        openSettings()
        click("3 列")
        assertEquals(3, SettingsStore(app).getHomeModuleColumns())
        main.back()
        main.waitForText("交易纪律")
        // Reads a label's top edge in root coordinates; equal tops mean two modules share a row.
        val top = { label: String -> compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.top }
        // With three columns, "交易纪律" and "记账" reach the same row, and "待办" lies lower on the
        // screen.
        waitUntil { top("交易纪律") == top("记账") }
        assertTrue(top("待办") > top("记账"))
    }

    /** Settings' store: theme strings and column counts read back; a column count out of range falls back to two. */
    @Test
    fun storeKeepsThemeAndColumns() {
        val store = SettingsStore(app)
        store.setThemeMode("dark")
        store.setHomeModuleColumns(6)
        assertEquals("dark", store.getThemeMode())
        assertEquals(6, store.getHomeModuleColumns())
        // Writes 9 straight into the settings preferences under the columns key, bypassing
        // setHomeModuleColumns, so only the getter's check decides what is read back: 6 came back
        // as 6, and 9 comes back as 2.
        app.getSharedPreferences("assistant_settings", Context.MODE_PRIVATE).edit().putInt("home_module_columns", 9).commit()
        assertEquals(2, store.getHomeModuleColumns())
    }

    /**
     * The editor writes the order and the hidden set to the server and to SettingsStore, and home
     * follows once settings closes.
     */
    @Test
    fun editorMovesAndHidesModulesAndHomeFollows() {
        val user = main.signedIn()
        main.start()
        // The server had no layout: the local one is uploaded.
        waitUntil { user.shell.layout.configured }
        // With no server layout, the app uploads its local one, which is the default order.
        assertEquals(ids, user.shell.layout.order)
        openSettings()
        compose.onAllNodesWithText("应用展示")[0].performClick()
        // The editor is ready when there is one "下移" button per module, ids.size in all.
        waitUntil { compose.onAllNodesWithContentDescription("下移").fetchSemanticsNodes().size == ids.size }

        // Moving the first module down swaps the first two, so the server's order starts with
        // "checkin", then "trading".
        compose.onAllNodesWithContentDescription("下移")[0].performClick()
        waitUntil { user.shell.layout.order.take(2) == listOf("checkin", "trading") }
        compose.onAllNodes(isToggleable())[1].performClick() // trading, now second
        // Toggling the second switch hides "trading" on the server, and the local layout must
        // match in both order and hidden set.
        waitUntil { user.shell.layout.hidden == listOf("trading") }
        assertEquals(HomeModuleLayout(listOf("checkin", "trading") + ids.drop(2), setOf("trading")), SettingsStore(app).getHomeModuleLayout())

        // The first "关闭" node returns the editor to settings, then back returns home, where the
        // new layout must apply.
        compose.onAllNodesWithContentDescription("关闭")[0].performClick()
        main.waitForText("点击修改头像和昵称")
        main.back()
        // Home shows "打卡计划" but no longer the hidden "交易纪律", and the settings page is gone.
        waitUntil { shown("打卡计划") && !shown("交易纪律") && !shown("点击修改头像和昵称") }
        // the editor's changes reload home's layout; a reload cut short by the next is no error
        assertFalse(shown("The coroutine scope left the composition"))
    }

    /**
     * With no contact configured, settings shows the admin hint. Once main.backend has a contact,
     * reopening settings shows its name, and copying the QR puts a content Uri from the app's
     * FileProvider on the clipboard.
     */
    @Test
    fun contactHintThenNameQrAndCopy() {
        main.signedIn()
        main.start()
        openSettings()
        main.waitForText("暂未配置企业微信二维码，请在管理后台「通用配置」中填写图片地址。")
        // Goes back to home so that opening settings again reloads the contact.
        main.back()
        main.backend.setContact("小助手", png())
        openSettings("企业微信：小助手")
        main.waitForText("复制二维码")
        click("复制二维码")
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        // The clip may land after the click returns, so the test waits for it instead of reading
        // it at once.
        waitUntil { clipboard.primaryClip != null }
        assertTrue(clipboard.primaryClip!!.getItemAt(0).uri.toString().startsWith("content://com.tordabex.app.fileprovider/"))
    }

    @Test
    fun storageShowsTheUsersMedia() {
        // One media item of 1536 bytes gives a count of one file and 1536 / 1024 = 1.5, shown as
        // "1.5 KB".
        main.signedIn().shell.media["1"] = MediaResourceResponse(id = "1", fileSize = 1536)
        main.start()
        openSettings("共 1 个文件")
        compose.onNodeWithText("已占用 1.5 KB").assertExists()
    }

    @Test
    fun privacyPolicyOpensAndGoesBack() {
        main.signedIn()
        main.start()
        openSettings()
        click("隐私政策")
        waitUntil { shown("五、联系我们") }
        // More than one node carries the "返回" description, so the last one found is tapped to
        // leave the policy page.
        compose.onAllNodesWithContentDescription("返回").onLast().performClick()
        waitUntil { !shown("五、联系我们") }
        compose.onNodeWithText("隐私政策").assertExists()
    }

    /**
     * Sharing opens an ACTION_CHOOSER that wraps an image/png send intent, whose stream Uri comes
     * from the app's FileProvider. The PNG it names is read back from cacheDir and its QR code
     * decoded.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp") // a phone's height: the poster's 420dp leaves its buttons room
    fun posterIsGeneratedAndShared() {
        main.signedIn()
        main.start()
        openSettings()
        click("生成海报")
        main.waitForText("分享海报预览")
        click("分享海报")
        var chooser: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // chooser.
        waitUntil { shadowOf(app).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.tordabex.app.fileprovider", uri.authority)
        // The poster's QR code leads to the landing page derived from the API base.
        val poster = BitmapFactory.decodeFile(File(app.cacheDir, "share/" + uri.lastPathSegment).path)
        // The file sits under cacheDir/share, named after the Uri's last path segment. Its ARGB
        // pixels feed RGBLuminanceSource, and QRCodeReader.decode throws if it finds no QR code.
        val pixels = IntArray(poster.width * poster.height).also { poster.getPixels(it, 0, poster.width, 0, 0, poster.width, poster.height) }
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(poster.width, poster.height, pixels))))
        assertEquals("http://127.0.0.1:18080/assistant/", qr.text)
    }

    /**
     * Deletion fails first because main.backend revoked the user's tokens. After a fresh token is
     * saved locally, the retry succeeds: the app returns to the login screen, the user is gone
     * from the backend and AuthStore holds no token.
     */
    @Test
    fun deleteAccountFailsThenForgetsTheUser() {
        val user = main.signedIn()
        main.start()
        openSettings()
        main.backend.revokeTokens(user)
        click("注销账号")
        click("确认删除")
        main.waitForText("注销失败，请稍后重试")
        AuthStore(app).saveSession(main.backend.issueToken(user), user.id.toString(), user.username)
        // The confirm dialog stays open after the failure, so "确认删除" is tapped again without
        // reopening it.
        click("确认删除")
        main.waitForText("微信登录")
        assertNull(main.backend.findUser { it.id == user.id })
        assertNull(AuthStore(app).getToken())
    }
}
