/*
 * Turns a ChangeRecord into a caption and a set of gallery JPEGs, then hands them to the timeline
 * share activity of WECHAT_PACKAGE. shareRecordToMoments drives the flow on the IO dispatcher. It
 * gathers deduplicated image URLs in item order and downloads up to MAX_IMAGES with at most three
 * requests at once. Each image is re-encoded to JPEG and stored both as an app-specific cache file
 * and as a MediaStore entry; if no photo is saved, the caption itself is rendered into a card
 * image. The caption is copied to the clipboard, then launchMoments tries several intents in turn,
 * and a ShareOutcome reports the counts plus a user-facing message.
 */
package com.tordabex.app.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.core.content.FileProvider
import com.tordabex.app.data.media.ChangeMediaUploader
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeRecordValue
import com.tordabex.app.domain.ChangeFormatters
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 记录变化 → 微信朋友圈：组照片正文 + 相册保存 + 拉起微信朋友圈发图。
 * 流程：下载图片 → 保存相册 → 复制文字 → 尝试 ShareToTimeLineUI；失败则打开微信主界面手动发。
 */
object MomentsShareHelper {

    /**
     * The package is used for the installation check, as the explicit component of every share
     * intent and as the grantee of URI read permission.
     */
    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val WECHAT_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI"
    /** 朋友圈自动分享通道大多只带 1 张；多张仍全部保存相册 */
    private const val MAX_IMAGES = 9
    /**
     * Longer captions are cut to 1499 characters plus an ellipsis, so the final caption never
     * exceeds this length.
     */
    private const val MAX_CAPTION_CHARS = 1500
    private const val GALLERY_DIR = "有数工具箱"

    /**
     * mediaUri is the gallery entry, canonicalized when possible, and is tried first;
     * fileProviderUri points at the cache copy, is the second attempt, and is null when
     * FileProvider cannot map the file.
     */
    private data class SavedImage(val mediaUri: Uri, val fileProviderUri: Uri?)

    /** 微信是否已安装 */
    fun isWeChatInstalled(context: Context): Boolean = try {
        /**
         * Having a launchable entry counts as installed; any exception from the package manager is
         * treated as not installed.
         */
        context.packageManager.getLaunchIntentForPackage(WECHAT_PACKAGE) != null
    } catch (e: Exception) {
        false
    }

    /**
     * Builds the trimmed track name line (skipped when blank), the formatted record time, one
     * "name：value" line per value with content, and a closing video note. The trailing newline is
     * removed before the MAX_CAPTION_CHARS cut.
     */
    fun buildCaption(
        trackName: String,
        record: ChangeRecord,
        itemOrderIds: List<String> = emptyList(),
        showRecordTimeOfDay: Boolean = true
    ): String = buildString {
        // Values whose itemDefId is not listed get Int.MAX_VALUE. Because sortedWith is stable,
        // they keep record order after the listed ones: with order [b, a] and values a, b, c, the
        // caption order is b, a, c.
        val orderIndex = itemOrderIds.withIndex().associate { (i, id) -> id to i }
        if (trackName.trim().isNotEmpty()) {
            append(trackName.trim())
            appendLine()
        }
        appendLine(
            ChangeFormatters.formatRecordDateTime(
                record.recordDate,
                record.createdAt,
                record.updatedAt,
                showRecordTimeOfDay
            )
        )

        // Set from any image value holding a video URL, so the note is written once at the end,
        // however many videos there are.
        var hasVideo = false
        val orderedValues = record.values.sortedWith(
            compareBy { orderIndex[it.itemDefId] ?: Int.MAX_VALUE }
        )
        for (value in orderedValues) {
            if (!hasShareableContent(value)) continue
            // A null itemType becomes "", which falls into the else branch and is shown as a
            // number with its unit.
            val type = value.itemType?.lowercase(Locale.US) ?: ""
            when (type) {
                "image" -> {
                    val urls = collectImageUrls(value)
                    // Videos are left out of the count; a value with only video URLs writes no
                    // line but still sets hasVideo.
                    val photoCount = urls.count { !ChangeMediaUploader.isVideoUrlOrPath(it) }
                    if (urls.any { ChangeMediaUploader.isVideoUrlOrPath(it) }) hasVideo = true
                    if (photoCount > 0) {
                        appendLine("${value.itemName?.ifBlank { "照片" } ?: "照片"}：共 $photoCount 张")
                    }
                }
                else -> {
                    // A null or blank itemName falls back to the type label for text and select
                    // types, and to the generic numeric label for every other type.
                    val name = value.itemName?.takeIf { it.isNotBlank() } ?: when (type) {
                        "multi_select", "text_line", "select", "text" -> ChangeFormatters.itemTypeLabel(type)
                        else -> "数值"
                    }
                    val display = when (type) {
                        "text_line", "text" ->
                            ChangeFormatters.displayTextContent(value.textValue, value.numberValue, value.unit)
                        "multi_select", "select" ->
                            ChangeFormatters.formatSelectDisplay(type, value.textValue)
                        else -> ChangeFormatters.formatValue(value.numberValue, value.unit)
                    }.trim()
                    // The formatters' placeholder for an empty value is treated like an empty
                    // display, so no line is written for it.
                    if (display.isNotEmpty() && display != "暂无记录") {
                        appendLine("$name：$display")
                    }
                }
            }
        }
        if (hasVideo) {
            appendLine("（含视频未放入朋友圈，请另发）")
        }
    }.removeSuffix("\n").let { text ->
        if (text.length <= MAX_CAPTION_CHARS) text else text.take(MAX_CAPTION_CHARS - 1) + "…"
    }

    /**
     * imageCount counts downloaded photos only and is 0 when the caption card was used;
     * truncatedImages means there were more than MAX_IMAGES photo URLs; weChatOpened means some
     * intent was started.
     */
    data class ShareOutcome(
        val imageCount: Int,
        val truncatedImages: Boolean,
        val skippedVideos: Boolean,
        val weChatOpened: Boolean,
        val message: String
    )

    suspend fun shareRecordToMoments(
        context: Context,
        trackName: String,
        record: ChangeRecord,
        itemOrderIds: List<String> = emptyList(),
        showRecordTimeOfDay: Boolean = true
    ): ShareOutcome = withContext(Dispatchers.IO) {
        /**
         * The application context is used for all later work; it is not an Activity, so every
         * intent started from it carries FLAG_ACTIVITY_NEW_TASK.
         */
        val app = context.applicationContext
        val caption = buildCaption(trackName, record, itemOrderIds, showRecordTimeOfDay)

        val urls = collectAllImageUrls(record, itemOrderIds)
        val hasVideo = urls.any { ChangeMediaUploader.isVideoUrlOrPath(it) }
        val photoUrls = urls.filterNot { ChangeMediaUploader.isVideoUrlOrPath(it) }
        /**
         * Example: 12 photo URLs give truncated = true and targets = the first 9; videos are never
         * downloaded.
         */
        val truncated = photoUrls.size > MAX_IMAGES
        val targets = photoUrls.take(MAX_IMAGES)

        // 并发下载（限流 3），多张都存相册便于补图
        var saved: List<SavedImage> = coroutineScope {
            // The semaphore caps concurrent downloads at 3. awaitAll keeps target order and
            // filterNotNull drops failures, so saved follows URL order minus the failed items.
            val gate = Semaphore(3)
            targets.mapIndexed { index, url ->
                async {
                    gate.withPermit { downloadAndSave(app, url, index) }
                }
            }.awaitAll().filterNotNull()
        }
        var usedCaptionCard = false
        /**
         * Reached both when every download failed and when there were no photos at all; the card
         * counts as saved but is reported with imageCount 0.
         */
        if (saved.isEmpty()) {
            val card = createCaptionCard(app, caption)
            if (card != null) {
                saved = listOf(card)
                usedCaptionCard = true
            }
        }

        /**
         * The caption is copied before any outcome is returned, so every path below leaves it on
         * the clipboard.
         */
        withContext(Dispatchers.Main) { copyText(app, caption) }
        if (saved.isNotEmpty()) delay(500)

        /**
         * Only when photos were wanted and neither they nor the caption card could be saved; with
         * no targets and a failed card, the flow goes on and opens the timeline without an image.
         */
        if (saved.isEmpty() && targets.isNotEmpty()) {
            return@withContext ShareOutcome(
                imageCount = 0,
                truncatedImages = truncated,
                skippedVideos = hasVideo,
                weChatOpened = false,
                message = "图片保存失败，文案已复制到剪贴板"
            )
        }

        /**
         * Checked after saving and copying, so the gallery images and clipboard text remain even
         * when the app is missing.
         */
        if (!isWeChatInstalled(app)) {
            return@withContext ShareOutcome(
                imageCount = if (usedCaptionCard) 0 else saved.size,
                truncatedImages = truncated,
                skippedVideos = hasVideo,
                weChatOpened = false,
                message = if (saved.isEmpty()) {
                    "未安装微信；文案已复制，可手动发朋友圈"
                } else {
                    "未安装微信；已保存 ${saved.size} 张到相册并复制文案"
                }
            )
        }

        val opened = withContext(Dispatchers.Main) { launchMoments(app, saved, caption) }
        val imageCount = if (usedCaptionCard) 0 else saved.size
        val message = buildString {
            if (imageCount > 0) {
                append("已保存 $imageCount 张到「相册/有数工具箱」")
                if (truncated) append("（最多 9 张）")
                append("，文案已复制")
                when {
                    // Example: imageCount 3 gives the "only one is carried" hint; this check comes
                    // before opened, so it appears even when the launch fell back.
                    imageCount > 1 -> append("；朋友圈仅能自动带入 1 张，请点选图补全其余")
                    opened -> append("；请在朋友圈输入框长按粘贴")
                    else -> append("；请手动打开朋友圈选图并粘贴")
                }
            } else if (usedCaptionCard) {
                append("已生成文案图并复制文字")
                append(if (opened) "；请在朋友圈输入框长按粘贴" else "；请手动打开朋友圈")
            } else {
                append("文案已复制；请手动打开朋友圈")
            }
        }
        ShareOutcome(
            imageCount = imageCount,
            truncatedImages = truncated,
            skippedVideos = hasVideo,
            weChatOpened = opened,
            message = message
        )
    }

    /**
     * Mirrors the branches of buildCaption: images need at least one URL, text and select need
     * non-blank display, and every other type, including a null type, needs a non-null
     * numberValue.
     */
    private fun hasShareableContent(value: ChangeRecordValue): Boolean = when (value.itemType?.lowercase(Locale.US)) {
        "image" -> collectImageUrls(value).isNotEmpty()
        "text_line", "text" ->
            ChangeFormatters.displayTextContent(value.textValue, value.numberValue, value.unit).isNotBlank()
        "multi_select", "select" ->
            ChangeFormatters.formatSelectDisplay(value.itemType, value.textValue).isNotBlank()
        else -> value.numberValue != null
    }

    /**
     * The length is the longest of the four lists; mediaIds only sets the count. Per index,
     * preview, small and full URLs are tried in that order. Example: mediaIds of size 3, previews
     * [p0, "", null], small [s0, s1], urls [] gives [p0, s1].
     */
    private fun collectImageUrls(value: ChangeRecordValue): List<String> {
        val size = maxOf(
            value.mediaIds.size,
            value.mediaUrls.size,
            value.mediaUrlsPreview.size,
            value.mediaUrlsSmall.size
        )
        if (size == 0) return emptyList()
        return buildList(size) {
            for (index in 0 until size) {
                val url = listOf(
                    value.mediaUrlsPreview.getOrNull(index),
                    value.mediaUrlsSmall.getOrNull(index),
                    value.mediaUrls.getOrNull(index)
                ).firstOrNull { !it.isNullOrBlank() }
                if (url != null) add(url)
            }
        }
    }

    /**
     * Only image-type values, sorted like buildCaption; the LinkedHashSet drops a URL repeated
     * across items but keeps its first position.
     */
    private fun collectAllImageUrls(record: ChangeRecord, itemOrderIds: List<String>): List<String> {
        val orderIndex = itemOrderIds.withIndex().associate { (index, id) -> id to index }
        val orderedImages = record.values.sortedWith(
            compareBy { orderIndex[it.itemDefId] ?: Int.MAX_VALUE }
        ).filter { it.itemType?.lowercase(Locale.US) == "image" }
        val distinctUrls = LinkedHashSet<String>()
        for (value in orderedImages) {
            for (url in collectImageUrls(value)) {
                distinctUrls.add(url)
            }
        }
        return distinctUrls.toList()
    }

    private fun copyText(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("记录变化", text))
    }

    /**
     * Returns null for a non-2xx response, a missing or empty body, or any exception; the early
     * returns inside use still close the response. The file name carries a timestamp and the
     * 1-based index, such as change_<millis>_1.jpg.
     */
    private fun downloadAndSave(context: Context, url: String, index: Int): SavedImage? {
        return try {
            val request = Request.Builder().url(url).get().build()
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val body = response.body ?: return null
                val raw = body.bytes()
                if (raw.isEmpty()) return null
                val mime = guessMime(url, body.contentType()?.toString())
                // The mime half of the pair is not used by this caller.
                val (jpegBytes, _) = ensureJpeg(raw, mime)
                val fileName = "change_${System.currentTimeMillis()}_${index + 1}.jpg"
                persistJpeg(context, fileName, jpegBytes)
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * JPEG input passes through unchanged. Other formats are decoded and compressed at quality 92;
     * if decoding returns null, compression fails or anything throws, the original bytes and mime
     * are returned.
     */
    private fun ensureJpeg(raw: ByteArray, mime: String): Pair<ByteArray, String> {
        if (mime.lowercase(Locale.US) == "image/jpeg" || mime.lowercase(Locale.US) == "image/jpg") {
            return raw to "image/jpeg"
        }
        return try {
            val bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.size) ?: return raw to mime
            val out = ByteArrayOutputStream()
            val ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out)
            bitmap.recycle()
            if (ok && out.size() > 0) out.toByteArray() to "image/jpeg" else raw to mime
        } catch (_: Exception) {
            raw to mime
        }
    }

    /** 无图时兜底：把变化正文渲染成一张图，方便微信识别作为图片分享 */
    private fun createCaptionCard(context: Context, caption: String): SavedImage? {
        // The canvas is 1080 px wide with 64 px padding, so text wraps at 952 px. Height is 128 +
        // layout height + 80, at least 480: a 300 px layout gives 508, a 200 px layout gives 408
        // and is raised to 480.
        return try {
            val width = 1080
            val padding = 64
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.parseColor("#1A1A1A")
                textSize = 42f
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            val layout = StaticLayout.Builder
                .obtain(caption, 0, caption.length, textPaint, width - padding * 2)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(8f, 1f)
                .setIncludePad(true)
                .build()
            val height = (padding * 2 + layout.height + 80).coerceAtLeast(480)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.parseColor("#F7F5F2"))
            // Translating inside save/restore draws the layout offset by the padding, then resets
            // the canvas.
            canvas.save()
            canvas.translate(padding.toFloat(), padding.toFloat())
            layout.draw(canvas)
            canvas.restore()
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out)
            bitmap.recycle()
            val bytes = out.toByteArray()
            if (bytes.isEmpty()) return null
            persistJpeg(context, "change_caption_${System.currentTimeMillis()}.jpg", bytes)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The cache file is written first, and a write failure aborts before the gallery insert. A
     * failed gallery insert also returns null. A failed FileProvider mapping only leaves
     * fileProviderUri null, and the authority must match the provider declared as
     * <packageName>.fileprovider.
     */
    private fun persistJpeg(context: Context, displayName: String, bytes: ByteArray): SavedImage? {
        val cacheDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share")
        cacheDir.mkdirs()
        val cacheFile = File(cacheDir, displayName)
        try {
            cacheFile.outputStream().use { it.write(bytes) }
        } catch (_: Exception) {
            return null
        }

        val mediaUri = insertIntoMediaStore(context, displayName, bytes) ?: return null
        val shareUri = canonicalizeMediaUri(context, mediaUri) ?: mediaUri
        val fileProviderUri = try {
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", cacheFile)
        } catch (_: Exception) {
            null
        }
        return SavedImage(mediaUri = shareUri, fileProviderUri = fileProviderUri)
    }

    /**
     * On Q and later, the entry goes to Pictures/GALLERY_DIR and stays IS_PENDING = 1 until the
     * bytes are written, then is set to 0. Older versions set neither. Any failure deletes the
     * inserted row, so no empty gallery entry is kept.
     */
    private fun insertIntoMediaStore(context: Context, displayName: String, bytes: ByteArray): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$GALLERY_DIR")
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        val writeOk = try {
            // A null output stream makes the expression null, so writeOk is false.
            resolver.openOutputStream(uri)?.use { out ->
                out.write(bytes)
                out.flush()
            } != null
        } catch (_: Exception) {
            false
        }
        if (!writeOk) {
            runCatching { resolver.delete(uri, null, null) }
            return null
        }
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            uri
        } catch (_: Exception) {
            runCatching { resolver.delete(uri, null, null) }
            null
        }
    }

    /** 转为 MediaStore Images URI */
    private fun canonicalizeMediaUri(context: Context, uri: Uri): Uri? {
        // parseId reads the trailing numeric path segment. If it throws, the _ID column is queried
        // instead; no row or a null cursor gives null, and the caller then keeps the original URI.
        return try {
            val id = ContentUris.parseId(uri)
            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        } catch (_: Exception) {
            context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.Media._ID),
                null,
                null,
                null
            )?.use { cursor ->
                if (!cursor.moveToFirst()) return null
                val id = cursor.getLong(0)
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
        }
    }

    private fun guessMime(url: String, contentType: String?): String {
        contentType?.substringBefore(';')?.trim()?.lowercase(Locale.US)
            ?.let { if (it.startsWith("image/")) return it }
        val clean = url.substringBefore('?').lowercase(Locale.US)
        return when {
            clean.endsWith(".png") -> "image/png"
            clean.endsWith(".webp") -> "image/webp"
            clean.endsWith(".gif") -> "image/gif"
            else -> "image/jpeg"
        }
    }

    /**
     * Returns true as soon as any intent starts: the first image's MediaStore URI, then its
     * FileProvider URI, then the imageless share or launcher fallback.
     */
    private fun launchMoments(
        context: Context,
        saved: List<SavedImage>,
        caption: String
    ): Boolean {
        if (saved.isEmpty()) {
            return openTimelineEmpty(context, caption)
        }
        val first = saved.first()
        // 朋友圈自动分享通道只带入第一张图（其余已存相册）
        if (startTimelineWithUri(context, first.mediaUri, caption)) return true
        first.fileProviderUri?.let { uri ->
            if (startTimelineWithUri(context, uri, caption)) return true
        }
        return openTimelineEmpty(context, caption)
    }

    private fun startTimelineWithUri(
        context: Context,
        uri: Uri,
        caption: String
    ): Boolean = try {
        // The URI is sent as EXTRA_STREAM and as ClipData so the read grant flag covers it, and
        // the caption goes in the "Kdescription" extra.
        val intent = Intent(Intent.ACTION_SEND).apply {
            component = ComponentName(WECHAT_PACKAGE, WECHAT_TIMELINE)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra("Kdescription", caption)
            clipData = ClipData.newUri(context.contentResolver, "moments", uri)
        }
        try {
            // An explicit grant is also attempted, and its failure is ignored, so the send is
            // still tried.
            context.grantUriPermission(WECHAT_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (_: Exception) {
        }
        context.startActivity(intent)
        true
    } catch (_: Exception) {
        false
    }

    /**
     * The same timeline activity is sent the caption without a stream; if that throws, the app's
     * launcher intent is started. The result is false only when both fail or no launcher intent
     * exists.
     */
    private fun openTimelineEmpty(context: Context, caption: String): Boolean = try {
        val intent = Intent(Intent.ACTION_SEND).apply {
            component = ComponentName(WECHAT_PACKAGE, WECHAT_TIMELINE)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            type = "image/*"
            putExtra("Kdescription", caption)
            putExtra(Intent.EXTRA_TEXT, caption)
        }
        context.startActivity(intent)
        true
    } catch (_: Exception) {
        try {
            val launch = context.packageManager.getLaunchIntentForPackage(WECHAT_PACKAGE) ?: return false
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launch)
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Created on the first download. The 30 s call timeout bounds each whole request, so a stalled
     * download yields null from downloadAndSave within that time.
     */
    private val http by lazy {
        OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
