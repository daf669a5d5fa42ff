/*
 * No-argument callback that reads the controls-visible state and writes back its inverse, flipping
 * visibility on each call.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableState

internal class ToggleControlsAction(
    private val controlsVisibleState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setControlsVisible(controlsVisibleState, !isControlsVisible(controlsVisibleState))
    }
}
