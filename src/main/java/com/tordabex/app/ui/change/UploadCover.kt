/*
 * Uploads a chosen cover image, then passes the media id and display URL to onUpdateCover, whose
 * callback CoverUploadResultHandler applies to the shared state. Exceptions reset coverUploading
 * in the catch blocks, and on the normal path the handler resets it once onUpdateCover calls back.
 */
package com.tordabex.app.ui.change

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.media.ChangeMediaUploader
import java.util.concurrent.CancellationException

internal suspend fun uploadCover(
    uploader: ChangeMediaUploader,
    uri: Uri,
    trackId: String,
    onUpdateCover: (String?, String?, (String?) -> Unit) -> Unit,
    coverUploading: MutableState<Boolean>,
    settingsError: MutableState<String?>,
    coverPreviewUrl: MutableState<String?>,
) {
    try {
        val uploaded = uploader.uploadImage(uri, trackId)
        // If the uploader returns no URL, the local Uri string is used.
        val displayUrl = uploaded.url ?: uri.toString()
        onUpdateCover(
            uploaded.mediaId,
            displayUrl,
            CoverUploadResultHandler(uploaded, uri, coverUploading, settingsError, coverPreviewUrl),
        )
    } catch (error: CancellationException) {
        coverUploading.value = false
        throw error
    } catch (error: Exception) {
        coverUploading.value = false
        settingsError.value = error.message ?: "上传封面失败"
    }
}
