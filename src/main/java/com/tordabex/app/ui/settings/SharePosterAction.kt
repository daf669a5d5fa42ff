/*
 * Builds the share-poster click handler and the suspend renderer behind it. The handler ignores
 * taps while generatingPoster is true, clears shareError and launches in scope. The result goes to
 * posterBitmap, or the error message goes to shareError. Rendering resolves the QR URL and the
 * enabled modules, then draws on Dispatchers.Default.
 */
package com.tordabex.app.ui.settings

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.tordabex.app.R
import com.tordabex.app.data.ApiClient
import com.tordabex.app.data.AppRepository
import com.tordabex.app.share.SharePosterHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun SharePosterAction(
    scope: CoroutineScope,
    generatingPoster: MutableState<Boolean>,
    shareError: MutableState<String?>,
    context: Context,
    posterBitmap: MutableState<Bitmap?>,
): () -> Unit = {
    if (!generatingPoster.value) {
        // Set before launch so that a repeat tap is ignored immediately.
        generatingPoster.value = true
        shareError.value = null
        scope.launch {
            try {
                val bitmap = createShareAppPosterBitmap(context, SHARE_APP_DOWNLOAD_URL)
                posterBitmap.value = bitmap
            } catch (e: Exception) {
                // An exception without a message falls back to a fixed failure text.
                shareError.value = e.message ?: "生成海报失败"
            } finally {
                // Also runs on cancellation, so the flag cannot stay stuck at true.
                generatingPoster.value = false
            }
        }
    }
}

/** The poster's QR target. Null: the landing page that SharePosterHelper derives from h5_base_url or the API base. */
internal val SHARE_APP_DOWNLOAD_URL: String? = null

private fun buildPosterBitmap(h5BaseUrl: String, enabledModules: List<SharePosterHelper.PosterModule>): Bitmap =
    SharePosterHelper.createPosterBitmap(landingUrl = h5BaseUrl, modules = enabledModules)

/** The share-the-app poster: the modules that app/modules lists and a QR code of [downloadUrl] or the landing page. */
internal suspend fun createShareAppPosterBitmap(context: Context, downloadUrl: String?): Bitmap {
    val apiBase = ApiClient.apiBaseUrl(context)
    // Tries h5_base_url, then change_share_h5_base_url; a lookup that throws becomes null.
    val overrideH5 = runCatching { context.getString(R.string.h5_base_url) }.getOrNull()
        ?: runCatching { context.getString(R.string.change_share_h5_base_url) }.getOrNull()
    val h5BaseUrl = downloadUrl ?: SharePosterHelper.resolveH5BaseUrl(apiBase, overrideH5)
    // A failed module lookup degrades to no modules instead of failing the poster.
    val moduleLinks = runCatching { AppRepository(context).appModules() }
        .getOrElse { emptyList() }
    val enabledModules = SharePosterHelper.resolveEnabledModules(moduleLinks)
    return withContext(Dispatchers.Default) {
        buildPosterBitmap(h5BaseUrl = h5BaseUrl, enabledModules = enabledModules)
    }
}
