package com.tordabex.app.ui.change

import android.content.ComponentName
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.media.ChangeMediaUploader
import com.tordabex.app.data.media.CosV5Signer
import com.tordabex.app.data.media.MediaImageDisplay
import com.tordabex.app.data.media.MediaImageRole
import com.tordabex.app.data.model.ChangeItemDefRequest
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeRecordValue
import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.share.MomentsShareHelper
import com.tordabex.app.share.SharePosterHelper
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.AssistantTheme
import com.tordabex.stub.StubBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Photos and videos, the cover, shares and the Moments share on the stand-in backend and object store. */
@RunWith(RobolectricTestRunner::class)
class ChangeMediaShareTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    private lateinit var backend: StubBackend
    private lateinit var vm: ChangeViewModel
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = StubBackend().start()
        val u = backend.createUser("t")
        AuthStore(app).saveSession(backend.issueToken(u), u.id.toString(), u.username)
        ApiClient.reset(app)
        vm = ChangeViewModel(app)
        await { !vm.uiState.value.loading }
    }

    @After
    fun tearDown() = backend.stop()

    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** A track with a number and an image item, its detail open. */
    private fun openTrack(): Pair<String, String> {
        vm.confirmCreateFromTemplate(null)
        var id: String? = null
        vm.saveTrack("植物", null, listOf(
            ChangeItemDefRequest(name = "高度", itemType = "number", unit = "cm"),
            ChangeItemDefRequest(name = "照片", itemType = "image"),
        )) { _, tid, _ -> id = tid }
        await { id != null }
        vm.finishSaveTrack(id!!, true)
        vm.openDetail(id!!)
        await { vm.uiState.value.detailTrack?.items?.size == 2 && !vm.uiState.value.detailRecordsLoadingMore }
        val items = vm.uiState.value.detailTrack!!.items
        return items[0].id to items[1].id
    }

    private fun upload(name: String, bytes: Int) = runBlocking {
        val file = File(app.cacheDir, name)
        if (name.endsWith(".jpg")) {
            val bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(bytes) }
            file.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        } else {
            file.writeBytes(ByteArray(bytes) { (it * 7).toByte() })
        }
        ChangeMediaUploader(app).uploadMedia(Uri.fromFile(file), "record")
    }

    @Test
    fun recordPhotosAndVideosAndTheCoverAreUploadedAndShown() {
        val (height, photo) = openTrack()
        val image = upload("a.jpg", 50_000)
        val video = upload("b.mp4", 80_000)
        var err: String? = "pending"
        vm.openCreateRecord()
        vm.saveRecord(vm.uiState.value.recordSessionId, "2026-05-01", listOf(
            ChangeValueInput(height, "number", 12.0),
            ChangeValueInput(photo, "image", mediaIds = listOf(video.mediaId, image.mediaId)),
        )) { err = it }
        await { err != "pending" && vm.uiState.value.detailRecords.isNotEmpty() }
        assertNull(err)
        val v = vm.uiState.value.detailRecords[0].values.first { it.itemDefId == photo }
        assertEquals(2, v.mediaUrls.size)
        assertTrue(ChangeMediaUploader.isVideoUrlOrPath(v.mediaUrls[0]))
        assertFalse(ChangeMediaUploader.isVideoUrlOrPath(v.mediaUrls[1]))
        assertTrue(v.mediaUrlsSmall[1].isNotBlank() && v.mediaUrlsPreview[1].isNotBlank())
        assertEquals(2, changeGalleryRecords(vm.uiState.value.detailRecords, true).single().images.size)

        var coverErr: String? = "pending"
        vm.updateTrackCover(image.mediaId, image.url) { coverErr = it }
        // the record save's detail reload may still land: wait until the cover stands
        await { coverErr != "pending" && vm.uiState.value.detailTrack?.coverImageUrl != null }
        assertNull(coverErr)
        coverErr = "pending"
        vm.updateTrackCover("") { coverErr = it }
        await { coverErr != "pending" }
        assertNull(vm.uiState.value.detailTrack!!.coverImageUrl)
        coverErr = "pending"
        vm.updateTrackCover("not-mine") { coverErr = it }
        await { coverErr != "pending" }
        assertNotNull(coverErr)
    }

    @Test
    fun shareIsCreatedListedClosedReopenedAndDeletedFromThePage() {
        val (height, _) = openTrack()
        var created: String? = null
        vm.createShare(listOf(height), "day", 3) { res, _ -> created = res?.sharePath }
        await { created != null }
        assertTrue(buildShareUrl(app, created!!).endsWith("/assistant/#$created"))
        val track = vm.uiState.value.detailTrack!!
        compose.setContent {
            AssistantTheme {
                ChangeTrackSharePage(track, emptyList(), AppColors.changeAccent, {}, vm::createShare, vm::listShares,
                    vm::updateShareAccess, vm::deleteShare)
            }
        }
        fun shares(): List<ChangeTrackShareItem> {
            var out: List<ChangeTrackShareItem>? = null
            vm.listShares { rows, _ -> out = rows }
            await { out != null }
            return out!!
        }
        fun shown(text: String, part: Boolean = false) = compose.onAllNodesWithText(text, substring = part).fetchSemanticsNodes().isNotEmpty()
        await { compose.waitForIdle(); shown("3天", part = true) && shown("关闭") }
        compose.onNodeWithText("关闭").performScrollTo().performClick()
        await { shares().single().status == "closed" }
        await { compose.waitForIdle(); shown("开启") }
        compose.onNodeWithText("开启").performScrollTo().performClick()
        await { shares().single().status == "active" }
        await { compose.waitForIdle(); shown("关闭") }
        compose.onNodeWithText("关闭").performScrollTo().performClick()
        await { shares().single().status == "closed" }
        await { compose.waitForIdle(); shown("删除") }
        compose.onNodeWithText("删除").performScrollTo().performClick()
        compose.onAllNodesWithText("删除")[1].performClick()
        await { shares().isEmpty() }
    }

    @Test
    fun momentsShareCopiesTheCaptionAndSaysWeChatIsMissing() {
        val (height, _) = openTrack()
        var err: String? = "pending"
        vm.openCreateRecord()
        vm.saveRecord(vm.uiState.value.recordSessionId, "2026-05-02", listOf(ChangeValueInput(height, "number", 3.0))) { err = it }
        await { err != "pending" && vm.uiState.value.detailRecords.isNotEmpty() }
        // The helper copies the caption on the main thread, so it runs off it while the looper turns.
        var result: MomentsShareHelper.ShareOutcome? = null
        val record = vm.uiState.value.detailRecords[0]
        Thread { result = runBlocking { MomentsShareHelper.shareRecordToMoments(app, "植物", record) } }.start()
        await { result != null }
        assertFalse(result!!.weChatOpened)
        assertTrue(result!!.message, result!!.message.startsWith("未安装微信"))
        val clip = app.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertEquals(MomentsShareHelper.buildCaption("植物", record), clip)
    }

    @Test
    fun signerMatchesAVectorWorkedOutFromTheCosV5Scheme() {
        val auth = CosV5Signer.sign("AKIDtest", "secretKey123", "PUT", "/temp/change/1/a.jpg", 1700000000, 1700001800)
        assertEquals(
            "q-sign-algorithm=sha1&q-ak=AKIDtest&q-sign-time=1700000000;1700001800&q-key-time=1700000000;1700001800" +
                "&q-header-list=&q-url-param-list=&q-signature=09fdc076772ed2a9412c5e46f25c00c37e6c958f",
            auth,
        )
    }

    @Test
    fun expiryValuesAreRoundedAndClampedToTheUnit() {
        assertNull(currentExpireValue("permanent", 5f))
        assertEquals(1, currentExpireValue("minute", 0.4f))
        assertEquals(24, currentExpireValue("hour", 45f))
        assertEquals(8, currentExpireValue("hour", 7.6f))
        assertEquals(12, currentExpireValue("month", 30f))
        assertEquals(1f..30f, expireValueRange("day"))
    }

    @Test
    fun shareUrlsAreBuiltFromTheH5Base() {
        assertEquals("https://h5.example/", SharePosterHelper.resolveH5BaseUrl("https://x/api/", "https://h5.example"))
        assertEquals("https://x.example/app/", SharePosterHelper.resolveH5BaseUrl("https://x.example/app/api/", null))
        assertEquals("https://x.example/", SharePosterHelper.resolveH5BaseUrl("https://x.example/api", ""))
        assertEquals("https://h5/#/s/a/b", SharePosterHelper.buildChangeShareUrl("https://h5", "/s/a/b"))
        assertEquals("https://h5/#/s/a", SharePosterHelper.buildChangeShareUrl("https://h5/", "#/s/a"))
        assertEquals("https://h5/#/s", SharePosterHelper.buildChangeShareUrl("https://h5/", "s"))
    }

    @Test
    fun captionCountsPhotosNotesVideosAndFollowsItemOrder() {
        val record = ChangeRecord("r", "t", "2001-02-03", "2001-02-03T01:05:00Z", "2001-02-03T01:05:00Z", listOf(
            ChangeRecordValue("p", "照片", "image", mediaIds = listOf("1", "2", "3"),
                mediaUrls = listOf("https://h/a.jpg", "https://h/b.mp4", "https://h/c.png")),
            ChangeRecordValue("h", "高度", "number", unit = "cm", numberValue = 12.5),
        ))
        val caption = MomentsShareHelper.buildCaption("植物", record, listOf("h", "p"), showRecordTimeOfDay = false)
        val lines = caption.lines()
        assertEquals("植物", lines[0])
        assertEquals("高度：12.5 cm", lines[2])
        assertEquals("照片：共 2 张", lines[3])
        assertEquals("（含视频未放入朋友圈，请另发）", lines[4])
    }

    @Test
    fun mediaDisplayTakesTheIndexedUrlsAndFallsBack() {
        val at = MediaImageDisplay.at(1, listOf("m0", "m1"), listOf("s0"), listOf("p0", "p1"), listOf("o0", "o1"))
        assertEquals("m1", at.mediaId)
        assertNull(at.small)
        assertEquals("p1", at.forRole(MediaImageRole.SMALL))
        assertNull(MediaImageDisplay.urlAt(MediaImageRole.PREVIEW, 3, originalUrls = listOf("o")))
    }
}
