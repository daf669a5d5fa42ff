/*
 * Cleanup for an effect that added a ComposeView to a decor view group.
 */
package com.tordabex.app.ui.components

import android.view.ViewGroup
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.ComposeView

internal class ComposeViewDisposableEffectResult(
    private val decor: ViewGroup,
    private val composeView: ComposeView,
) : DisposableEffectResult {
    override fun dispose() {
        // The view is detached from the tree before the composition it hosts is disposed.
        decor.removeView(composeView)
        composeView.disposeComposition()
    }
}
