/*
 * Error callback for a Coil image load: any failure sets the shared qrLoadFailed flag to true,
 * which this class never resets.
 */
package com.tordabex.app.ui.settings

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

private class QrLoadFailedListener(
    private val qrLoadFailed: MutableState<Boolean>,
) : ((AsyncImagePainter.State.Error) -> Unit) {
    override fun invoke(it: AsyncImagePainter.State.Error) {
        qrLoadFailed.value = true
    }
}
