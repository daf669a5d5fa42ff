/*
 * Flips the shared expanded flag each time it is invoked, switching between true and false.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class StrategyRemarkPreviewCardToggle(
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
