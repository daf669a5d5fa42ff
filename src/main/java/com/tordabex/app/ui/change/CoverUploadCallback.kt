package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

class CoverUploadCallback(private val coverUploadingState: MutableState<Boolean>, private val settingsErrorState: MutableState<String?>, private val coverPreviewUrlState: MutableState<String?>) : (String?) -> Unit {
    // A non-null result is an error message; on success the cover preview is cleared.
    override fun invoke(error: String?) {
        // Reset on both outcomes so CoverUploadStarter accepts the next tap.
        coverUploadingState.value = false
        // On error the preview is left as it was.
        error?.let {
            settingsErrorState.value = it
        } ?: run {
            coverPreviewUrlState.value = null
        }
    }
}
