/*
 * A shared no-op result for effects that need no cleanup.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.DisposableEffectResult

internal object EmptyDisposableEffectResult : DisposableEffectResult {
    override fun dispose() = Unit
}
