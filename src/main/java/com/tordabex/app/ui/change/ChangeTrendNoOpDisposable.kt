/*
 * Disposable effect result whose dispose does nothing, for effects without cleanup.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.DisposableEffectResult

class ChangeTrendNoOpDisposable : DisposableEffectResult {
  override fun dispose() {}
}
