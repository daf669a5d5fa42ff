/*
 * Fetches an image over HTTP into a Bitmap and puts a bitmap on the clipboard as a content URI.
 * loadBitmap runs on the IO dispatcher and turns every failure into null, while copyToClipboard
 * writes a PNG into the app cache and shares that file through FileProvider.
 */
package com.tordabex.app.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Loads a QR image (or any image) by URL, and copies one to the clipboard as a shared PNG. */
object WecomQrHelper {
    /** Null when the download or the decoding fails. */
    suspend fun loadBitmap(context: Context, url: String): Bitmap? = withContext(Dispatchers.IO) {
        // Network and decoding exceptions become null, and a non-2xx response also returns null.
        runCatching {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@use null
                response.body?.bytes()?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            }
        }.getOrNull()
    }

    fun copyToClipboard(context: Context, bitmap: Bitmap) {
        // The same file is used on each call, so every copy overwrites the last one.
        val file = File(File(context.cacheDir, "share").apply { mkdirs() }, "wecom-qr.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Throws unless a FileProvider with this authority is declared with paths that cover
        // cache/share.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newUri(context.contentResolver, "二维码", uri))
    }
}
