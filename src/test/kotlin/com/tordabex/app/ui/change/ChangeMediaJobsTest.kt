/*
 * Covers the jobs that carry media: record photos and videos, the track cover, share links and
 * posters, and the WeChat Moments share, all driven from the main activity. `seed` must run first,
 * because `user` and `track` are lateinit and every helper reads them. Picker results are fed back
 * by `pick`, which answers the last activity the page started for a result. Uploads appear in
 * `user.shell.media`, and saved records, covers and shares in the ChangeStore. Started intents and
 * the clipboard are read through Robolectric shadows.
 */
package com.tordabex.app.ui.change

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.tordabex.app.MainActivityRule
import com.tordabex.app.data.ChangeRepository
import com.tordabex.app.data.media.ChangeMediaUploader
import com.tordabex.app.data.model.ChangeItemDefRequest
import com.tordabex.app.data.model.ChangeRecordValueRequest
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.CreateChangeRecordRequest
import com.tordabex.app.data.model.CreateChangeTrackRequest
import com.tordabex.stub.ChangeStore
import com.tordabex.stub.UserData
import com.tordabex.stub.shell
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Photos and videos, the cover, shares and the Moments share from MainActivity on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ChangeMediaJobsTest {
    /**
     * Supplies the activity scenario, the compose rule, the application and the sign-in and wait
     * helpers.
     */
    @get:Rule
    val main = MainActivityRule()
    private val compose get() = main.compose
    private lateinit var user: UserData
    /**
     * Set by `seed`; `record` and the assertions take its id and item ids from here.
     */
    private lateinit var track: ChangeTrack
    private val repo by lazy { ChangeRepository(main.app) }
    /**
     * Looked up on each access under "change", creating an empty ChangeStore the first time.
     */
    private val store get() = user.store("change") { ChangeStore() }

    /** Signed in with a track of a number and an image item. */
    private fun seed(): ChangeTrack {
        // Sign-in comes first so the repository calls below act for this user.
        user = main.signedIn()
        track = runBlocking {
            // Item order matters: index 0 is the number item and index 1 is the image item, as the
            // tests use them.
            repo.createTrack(CreateChangeTrackRequest("植物", items = listOf(
                ChangeItemDefRequest(name = "高度", itemType = "number", unit = "cm"),
                ChangeItemDefRequest(name = "照片", itemType = "image"),
            )))
        }
        return track
    }
    /**
     * Every record uses the fixed date 2026-05-01.
     */
    private fun record(vararg values: ChangeRecordValueRequest) =
        runBlocking { repo.createRecord(track.id, CreateChangeRecordRequest(recordDate = "2026-05-01", values = values.toList())) }
    /**
     * Written to the cache directory. Names ending in ".jpg" get a real 64×48 JPEG at quality 90,
     * so image decoding works. Any other name gets 80,000 bytes of a fixed pattern, where only the
     * size and name matter.
     */
    private fun file(name: String) = File(main.app.cacheDir, name).apply {
        if (name.endsWith(".jpg")) outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        else writeBytes(ByteArray(80_000) { (it * 7).toByte() })
    }
    /**
     * The last node named 植物 is opened, and "记录项" shows once the detail page is up.
     */
    private fun openTrack() {
        main.openModule("记录变化", "管理")
        compose.onAllNodesWithText("植物").onLast().performClick()
        main.waitForText("记录项")
    }
    /**
     * Polls for up to 20 seconds, idling the rule before each check; throws on timeout.
     */
    private fun until(cond: () -> Boolean) = compose.waitUntil(20_000) { main.idle(); cond() }
    /**
     * Substring match, so text such as "· 2/2" is found inside a longer label.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Answers the photo picker the page started with [files]. */
    private fun pick(vararg files: File) {
        // Lets the tap's launch go through before the shadow is asked for it.
        compose.waitForIdle()
        main.scenario!!.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            val uris = files.map { Uri.fromFile(it) }
            // The first file always goes in the data URI. With more files, all of them also go in
            // ClipData, the first as the raw URI item and the rest added after it.
            val data = Intent().setData(uris[0])
            if (uris.size > 1) data.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
            // Delivers RESULT_OK with the chosen files to the activity, as if the picker had
            // returned.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data)
        }
    }

    @Test
    fun recordPhotosAndVideosAreUploadedShownAndPagedInTheViewer() {
        seed()
        openTrack()
        compose.onAllNodesWithContentDescription("添加记录").onLast().performClick()
        main.waitForText("添加图片/视频")
        compose.onNode(hasSetTextAction() and hasText("高度 · cm")).performTextInput("12")
        compose.onNodeWithText("添加图片/视频").performScrollTo().performClick()
        pick(file("a.jpg"), file("b.mp4"))
        // Saving is tried only once both files are uploaded and 保存 is enabled again.
        until { user.shell.media.size == 2 && runCatching { compose.onNodeWithText("保存").assertIsEnabled() }.isSuccess }
        compose.onNodeWithText("保存").performClick()
        until { store.records.size == 1 }
        // The image item's media ids must be exactly the uploaded ones.
        val photos = store.records[0].values.single { it.itemDefId == track.items[1].id }.mediaIds
        assertEquals(user.shell.media.keys, photos.toSet())
        // The second id is the video, so the picked order is kept.
        assertTrue(user.shell.media.getValue(photos[1]).url!!.endsWith(".mp4"))
        // the record's detail, then the viewer pages from the photo to the video
        main.waitForText("查看")
        compose.onAllNodesWithText("查看").onLast().performClick()
        main.waitForText("图片和视频 · 2")
        // Clicks the last clickable tile holding the 视频 label through its semantics action,
        // searching the unmerged tree where the label is its own node.
        compose.onAllNodes(hasClickAction() and hasAnyDescendant(hasText("视频")), useUnmergedTree = true).onLast()
            .performSemanticsAction(SemanticsActions.OnClick)
        // The viewer opens on the video, the second of two.
        until { shown("· 2/2") }
        // Paging left through the semantics action steps back to the photo.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.PageLeft)).onLast().performSemanticsAction(SemanticsActions.PageLeft)
        until { shown("· 1/2") }
    }

    @Test
    fun coverIsPickedUploadedShownAndCleared() {
        seed()
        openTrack()
        compose.onNodeWithText("设置").performClick()
        main.waitForText("选择封面")
        compose.onNodeWithText("选择封面").performScrollTo().performClick()
        pick(file("cover.jpg"))
        until { store.tracks[0].coverMediaId != null }
        // The cover id is the one and only media uploaded.
        assertEquals(user.shell.media.keys.single(), store.tracks[0].coverMediaId)
        // The button text changes once a cover is set, and changes back after clearing.
        main.waitForText("更换封面")
        compose.onNodeWithText("清除封面").performScrollTo().performClick()
        until { store.tracks[0].coverMediaId == null }
        main.waitForText("选择封面")
    }

    @Test
    fun shareIsCreatedCopiedPosteredClosedReopenedAndDeleted() {
        seed()
        record(ChangeRecordValueRequest(track.items[0].id, 12.0))
        openTrack()
        compose.onNodeWithText("分享").performClick()
        main.waitForText("复制并分享链接")
        // share the height only, for 3 days
        compose.onAllNodes(isToggleable())[1].performClick()
        // Picks days as the unit; the slider is then set to 3 through its SetProgress action.
        compose.onNodeWithText("天").performClick()
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        compose.onNodeWithText("复制并分享链接").performScrollTo().performClick()
        until { store.shares.size == 1 }
        val share = store.shares[0]
        // Only the height item, a unit of "day" and a value of 3 are saved.
        assertEquals(listOf(track.items[0].id, "day", 3), listOf(share.itemDefIds.single(), share.expireUnit, share.expireValue))
        // The link is copied and a chooser is started; the test waits for the chooser before
        // reading either.
        until { shadowOf(main.app).peekNextStartedActivity() != null }
        val link = main.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The link ends with the share's two ids after "#/change-share/".
        assertTrue(link, link.endsWith("#/change-share/${share.id1}/${share.id2}"))
        val chooser = shadowOf(main.app).nextStartedActivity
        // The chooser wraps a send intent whose text is the copied link.
        assertEquals(link, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        // the poster
        compose.onNodeWithText("生成分享海报").performScrollTo().performClick()
        main.waitForText("海报预览")
        // The last 分享 node is the poster preview's share button.
        compose.onAllNodesWithText("分享").onLast().performClick()
        until { shadowOf(main.app).peekNextStartedActivity() != null }
        val poster = shadowOf(main.app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The poster goes out as a PNG image.
        assertEquals("image/png", poster.type)
        // the history: close, reopen, close and delete the newest
        until { store.shares.size == 2 && shown("3天") }
        // Holds the store's own object, so later checks see its `closed` flag change in place.
        val newest = store.shares[1]
        // The first 关闭 acts on the newest share. Each step also waits for 处理中 to go so the next
        // tap is not taken mid-request.
        compose.onAllNodesWithText("关闭").onFirst().performScrollTo().performClick()
        until { newest.closed && !shown("处理中") }
        main.waitForText("开启")
        compose.onNodeWithText("开启").performScrollTo().performClick()
        until { !newest.closed && !shown("开启") && !shown("处理中") }
        compose.onAllNodesWithText("关闭").onFirst().performScrollTo().performClick()
        until { newest.closed && shown("开启") }
        // The last 删除 opens the 删除分享 confirmation, whose last 删除 confirms it.
        compose.onAllNodesWithText("删除").onLast().performScrollTo().performClick()
        main.waitForText("删除分享")
        compose.onAllNodesWithText("删除").onLast().performClick()
        // Only the share made from the link remains.
        until { store.shares.map { it.id1 } == listOf(share.id1) }
    }

    /** A record with a photo: the photo is saved to the gallery, the caption copied and WeChat's timeline opened with both. */
    @Test
    fun recordIsSharedToMomentsThroughWeChat() {
        seed()
        // Uploads the photo directly for the image item, outside the UI.
        val photo = runBlocking { ChangeMediaUploader(main.app).uploadImage(Uri.fromFile(file("p.jpg")), track.items[1].id) }
        record(ChangeRecordValueRequest(track.items[0].id, 12.0), ChangeRecordValueRequest(track.items[1].id, mediaIds = listOf(photo.mediaId)))
        // Registers WeChat's launcher activity so the app finds WeChat installed.
        val weChat = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        shadowOf(main.app.packageManager).apply {
            addActivityIfNotPresent(weChat)
            addIntentFilterForActivity(weChat, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        openTrack()
        main.waitForText("查看")
        compose.onAllNodesWithText("查看").onLast().performClick()
        main.waitForText("分享到朋友圈")
        compose.onNodeWithText("分享到朋友圈").performScrollTo().performClick()
        // The share ends with a toast, so its appearance marks the intent as started.
        until { ShadowToast.getTextOfLatestToast() != null }
        val sent = shadowOf(main.app).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component?.packageName)
        val caption = main.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The caption begins with the track name and includes the formatted height.
        assertTrue(caption, caption.startsWith("植物") && caption.contains("12 cm"))
        // The launched intent carries the same caption in its "Kdescription" extra.
        assertEquals(caption, sent.getStringExtra("Kdescription"))
        val saved = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream URI holds a copy of the photo's full bytes.
        assertEquals(File(main.app.cacheDir, "p.jpg").length(), main.app.contentResolver.openInputStream(saved)!!.use { it.readBytes().size.toLong() })
    }
}
