/*
 * Disposable effect result that removes a near-start listener from a chart scroll state when the
 * effect is disposed.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.DisposableEffectResult

import com.patrykandpatrick.vico.compose.chart.scroll.ChartScrollState

class ScrollListenerDisposable(
    private val scrollState: ChartScrollState,
    private val listener: NearStartScrollListener,
) : DisposableEffectResult {
    override fun dispose() {
      scrollState.removeScrollListener(listener)
    }
}
