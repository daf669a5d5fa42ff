/*
 * Completion callback for a cover update that ends the uploading state first, then either reports
 * the error or shows the uploaded image.
 */
package com.tordabex.app.ui.change

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.media.UploadedMedia

internal class CoverUploadResultHandler(
    private val uploaded: UploadedMedia,
    private val uri: Uri,
    private val coverUploading: MutableState<Boolean>,
    private val settingsError: MutableState<String?>,
    private val coverPreviewUrl: MutableState<String?>,
) : (String?) -> Unit {
    override fun invoke(error: String?) {
        coverUploading.value = false
        if (error != null) {
            settingsError.value = error
        } else {
            // Without a server URL, the local Uri string is shown instead.
            coverPreviewUrl.value = uploaded.url ?: uri.toString()
        }
    }
}
