/*
 * No-argument action that dismisses the poster preview by setting its shared state to null.
 */
package com.tordabex.app.ui.change

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

private class ClearPosterPreviewAction(
    private val posterPreview: MutableState<Bitmap?>,
) : () -> Unit {
    override fun invoke() {
        posterPreview.value = null
    }
}
