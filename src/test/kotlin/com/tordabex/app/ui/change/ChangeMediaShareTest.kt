/*
 * Tests the helper rules behind the media and share jobs without opening the activity. It covers
 * the Moments share with WeChat missing, COS V5 signing against a fixed vector, expiry rounding,
 * H5 share URLs, caption layout and indexed image URLs. Only the first test uses Android services
 * and the main looper; the rest call plain functions.
 */
package com.tordabex.app.ui.change

import android.content.ClipboardManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tordabex.app.data.media.CosV5Signer
import com.tordabex.app.data.media.MediaImageDisplay
import com.tordabex.app.data.media.MediaImageRole
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeRecordValue
import com.tordabex.app.share.MomentsShareHelper
import com.tordabex.app.share.SharePosterHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the media and share jobs rest on: COS signing, share expiry and URLs, Moments captions, image URLs. */
@RunWith(RobolectricTestRunner::class)
class ChangeMediaShareTest {
    /** Without WeChat the caption is still copied, and the message says WeChat is missing. */
    @Test
    fun momentsShareWithoutWeChatCopiesTheCaptionAndSaysSo() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // A record with one number item, 3 cm.
        val record = ChangeRecord("r", "t", "2026-05-02", "2026-05-02T01:05:00Z", "2026-05-02T01:05:00Z",
            listOf(ChangeRecordValue("h", "高度", "number", unit = "cm", numberValue = 3.0)))
        // The helper copies on the main thread, so it runs off it while the looper turns.
        var out: MomentsShareHelper.ShareOutcome? = null
        Thread { out = runBlocking { MomentsShareHelper.shareRecordToMoments(app, "植物", record) } }.start()
        // Polls for up to 20 seconds, turning the main looper every 10 ms so the helper's
        // main-thread work runs; `out!!` throws if it never finished.
        val end = System.currentTimeMillis() + 20_000
        while (out == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        val result = out!!
        assertFalse(result.weChatOpened)
        assertTrue(result.message, result.message.startsWith("未安装微信"))
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The clipboard holds the caption built for the same track name and record.
        assertEquals(MomentsShareHelper.buildCaption("植物", record), clip)
    }

    @Test
    fun signerMatchesAVectorWorkedOutFromTheCosV5Scheme() {
        // Times are Unix seconds, a 1800-second window, used for both the sign and key times; no
        // headers or URL parameters are signed, so both lists are empty.
        val auth = CosV5Signer.sign("AKIDtest", "secretKey123", "PUT", "/temp/change/1/a.jpg", 1700000000, 1700001800)
        assertEquals(
            "q-sign-algorithm=sha1&q-ak=AKIDtest&q-sign-time=1700000000;1700001800&q-key-time=1700000000;1700001800" +
                "&q-header-list=&q-url-param-list=&q-signature=09fdc076772ed2a9412c5e46f25c00c37e6c958f",
            auth,
        )
    }

    @Test
    fun expiryValuesAreRoundedAndClampedToTheUnit() {
        // A permanent share has no value.
        assertNull(currentExpireValue("permanent", 5f))
        // 0.4 minutes is lifted to the minimum of 1.
        assertEquals(1, currentExpireValue("minute", 0.4f))
        // 45 hours is capped at 24.
        assertEquals(24, currentExpireValue("hour", 45f))
        // 7.6 hours rounds to 8.
        assertEquals(8, currentExpireValue("hour", 7.6f))
        // 30 months is capped at 12.
        assertEquals(12, currentExpireValue("month", 30f))
        // The day slider runs from 1 to 30.
        assertEquals(1f..30f, expireValueRange("day"))
    }

    @Test
    fun shareUrlsAreBuiltFromTheH5Base() {
        // An explicit H5 base wins over the API base and gets a trailing slash.
        assertEquals("https://h5.example/", SharePosterHelper.resolveH5BaseUrl("https://x/api/", "https://h5.example"))
        // Without one, the API base with its trailing "api/" removed is used.
        assertEquals("https://x.example/app/", SharePosterHelper.resolveH5BaseUrl("https://x.example/app/api/", null))
        // An empty H5 base counts as absent, and "api" without a slash is removed too.
        assertEquals("https://x.example/", SharePosterHelper.resolveH5BaseUrl("https://x.example/api", ""))
        // The path always follows "#/". A leading "/" or "#/" is not doubled, and a trailing slash
        // on the base is dropped.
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
        // The order list puts the height item before the photo item.
        val caption = MomentsShareHelper.buildCaption("植物", record, listOf("h", "p"), showRecordTimeOfDay = false)
        val lines = caption.lines()
        assertEquals("植物", lines[0])
        assertEquals("高度：12.5 cm", lines[2])
        // Only two of the three media count as photos; the .mp4 is left out.
        assertEquals("照片：共 2 张", lines[3])
        // A following line notes that the video was not included.
        assertEquals("（含视频未放入朋友圈，请另发）", lines[4])
    }

    @Test
    fun mediaDisplayTakesTheIndexedUrlsAndFallsBack() {
        // Index 1 has a media id, preview and original, but no small URL.
        val at = MediaImageDisplay.at(1, listOf("m0", "m1"), listOf("s0"), listOf("p0", "p1"), listOf("o0", "o1"))
        assertEquals("m1", at.mediaId)
        assertNull(at.small)
        // The small role falls back to the preview URL p1.
        assertEquals("p1", at.forRole(MediaImageRole.SMALL))
        // Index 3 is beyond every list, so there is no URL.
        assertNull(MediaImageDisplay.urlAt(MediaImageRole.PREVIEW, 3, originalUrls = listOf("o")))
    }
}
