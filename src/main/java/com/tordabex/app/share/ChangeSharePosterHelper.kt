/*
 * Builds and shares a poster for a shared change track. buildPoster loads the optional image, then
 * draws on the Default dispatcher. createPosterBitmap lays out the title, mode with record count,
 * expiry, a centre-cropped image and a QR code of the link on a white canvas 1080 pixels wide.
 * sharePoster writes the bitmap to a cache file and opens the share chooser.
 */
package com.tordabex.app.share

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What a change-track share poster shows. */
data class ChangeSharePosterData(
    val url: String,
    val modeLabel: String,
    val expireLabel: String,
    val trackName: String,
    val recordCount: Int,
    val imageUrl: String?,
)

/** Posters of a shared change track: name, fields, expiry, the first image and a QR of the link. */
object ChangeSharePosterHelper {
    private val UNIT_NAMES = mapOf("minute" to "分钟", "hour" to "小时", "day" to "天", "month" to "个月")

    /** "永久" for a permanent share (or none given), else the value and unit, such as "3天". */
    fun expireLabel(expireUnit: String?, expireValue: Int?): String {
        // An unknown or null unit means permanent, and a missing value counts as 1, so ("day",
        // null) gives "1天".
        val unit = UNIT_NAMES[expireUnit] ?: return "永久"
        return "${expireValue ?: 1}$unit"
    }

    fun defaultModeLabel(fieldIds: List<String>): String = "分享 ${fieldIds.size} 个字段"

    /** Loads the image (a failed load leaves it out) and draws the poster. */
    suspend fun buildPoster(context: Context, data: ChangeSharePosterData): Bitmap {
        val image = data.imageUrl?.let { WecomQrHelper.loadBitmap(context, it) }
        return withContext(Dispatchers.Default) { createPosterBitmap(data, image) }
    }

    fun createPosterBitmap(data: ChangeSharePosterData, image: Bitmap?): Bitmap {
        val w = 1080
        val imageH = if (image != null) 720 else 0
        // The height is 1080 without an image and 1800 with one; the fixed 1080 covers the text,
        // QR code and caption.
        val h = 560 + imageH + 520
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF0F1218.toInt(); textSize = 64f; isFakeBoldText = true }
        val muted = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF5B6475.toInt(); textSize = 40f }
        // Track names longer than 16 characters are cut off, not wrapped.
        canvas.drawText(data.trackName.take(16), 64f, 150f, text)
        canvas.drawText("${data.modeLabel} · ${data.recordCount} 条记录", 64f, 240f, muted)
        canvas.drawText("有效期：${data.expireLabel}", 64f, 310f, muted)
        var y = 380f
        if (image != null) {
            val dst = RectF(64f, y, w - 64f, y + imageH)
            // Picks the scale that covers the box, then crops the image's centre to the box's
            // shape. For example, a 1000×1000 image in the 952×720 box gives scale 0.952 and
            // source rows 122 to 878.
            val scale = maxOf(dst.width() / image.width, dst.height() / image.height)
            val sw = (dst.width() / scale).toInt()
            val sh = (dst.height() / scale).toInt()
            val src = Rect((image.width - sw) / 2, (image.height - sh) / 2, (image.width + sw) / 2, (image.height + sh) / 2)
            canvas.drawBitmap(image, src, dst, Paint(Paint.FILTER_BITMAP_FLAG))
            y += imageH + 40f
        }
        val qr = SharePosterHelper.encodeQr(data.url, 400)
        // Placed at x 340, which centres a 400-pixel-wide bitmap. y is 1140 with an image and 380
        // without, and the caption baseline sits 460 below it.
        canvas.drawBitmap(qr, (w - 400) / 2f, y, null)
        canvas.drawText("扫码查看", (w - muted.measureText("扫码查看")) / 2f, y + 460f, muted)
        return bmp
    }

    /** Hands the poster to the system share sheet, with the track's name as the text. */
    fun sharePoster(context: Context, bitmap: Bitmap, trackName: String) {
        // The file name is fixed, so each share overwrites the previous poster.
        val file = File(File(context.cacheDir, "share").apply { mkdirs() }, "change-share-poster.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority is the package name plus .fileprovider. It must match a FileProvider
        // declared for the app, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, trackName)
            // Setting ClipData together with the read-grant flag lets the receiving app open the
            // content Uri picked through the chooser.
            clipData = ClipData.newUri(context.contentResolver, "share", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, "分享海报"))
    }
}
