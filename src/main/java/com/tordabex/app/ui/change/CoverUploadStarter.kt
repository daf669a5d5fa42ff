/*
 * Starts a cover update: it marks the update as running, clears the old error and calls
 * onUpdateCover with two nulls and a CoverUploadCallback, which resets the flag and either stores
 * the error or clears the preview.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

class CoverUploadStarter(private val onUpdateCover: (String?, String?, (String?) -> Unit) -> Unit, private val coverUploadingState: MutableState<Boolean>, private val settingsErrorState: MutableState<String?>, private val coverPreviewUrlState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // Ignore taps while an update is still running.
        if (coverUploadingState.value) {
            return
        }
        // Set before the call, so a second tap during the update returns early.
        coverUploadingState.value = true
        settingsErrorState.value = null
        onUpdateCover(null, null, CoverUploadCallback(coverUploadingState, settingsErrorState, coverPreviewUrlState))
    }
}
