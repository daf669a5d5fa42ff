/*
 * Recycles every rendered page bitmap when the effect is disposed, which frees their pixel memory;
 * the list itself is left unchanged.
 */
package com.tordabex.app.ui.filemanager

import android.graphics.Bitmap
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class PdfBitmapsDisposableEffect(
    private val pages: MutableState<List<Bitmap>>
) : DisposableEffectResult {
    override fun dispose() {
        pages.value.forEach { it.recycle() }
    }
}
