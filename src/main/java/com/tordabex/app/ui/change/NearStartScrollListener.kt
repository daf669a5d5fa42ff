package com.tordabex.app.ui.change

import com.patrykandpatrick.vico.core.scroll.ScrollListener

class NearStartScrollListener internal constructor(
    private val onNearStart: () -> Unit,
) : ScrollListener {
    // Fires when the chart is scrolled close to its start
    override fun onValueChanged(oldValue: Float, newValue: Float) {
      // The check fires on every change that ends below 48, so one scroll gesture can call
      // onNearStart many times.
      if (newValue < 48f) {
        onNearStart()
      }
    }
}
