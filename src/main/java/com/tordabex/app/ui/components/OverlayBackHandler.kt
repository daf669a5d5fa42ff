package com.tordabex.app.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Registers a single [BackHandler] that invokes the callback of the **first**
 * visible overlay in [overlays] (argument order = priority, first = topmost).
 * The handler is disabled when no overlay is visible.
 */
@Composable
fun OverlayBackHandler(
    vararg overlays: Pair<Boolean, () -> Unit>
) {
    val top = overlays.firstOrNull { it.first }
    val isEnabled = top != null
    // Keyed on the topmost pair, so the lambda is rebuilt whenever a different overlay or callback
    // becomes topmost.
    val onBack: () -> Unit = remember(top) {
        { top?.second?.invoke() }
    }
    BackHandler(enabled = isEnabled, onBack = onBack)
}
