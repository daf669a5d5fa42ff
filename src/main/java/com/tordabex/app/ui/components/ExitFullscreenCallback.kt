/*
 * A no-argument callback capturing three Compose states and a nullable activity; each call
 * forwards them unchanged to exitFullscreen, which receives the state holders themselves.
 */
package com.tordabex.app.ui.components

import android.app.Activity
import androidx.compose.runtime.MutableState

internal class ExitFullscreenCallback(
    private val fullscreenState: MutableState<Boolean>,
    private val controlsVisibleState: MutableState<Boolean>,
    private val surfaceReadyState: MutableState<Boolean>,
    private val activity: Activity?
) : () -> Unit {
    override fun invoke() {
        exitFullscreen(fullscreenState, controlsVisibleState, surfaceReadyState, activity)
    }
}
