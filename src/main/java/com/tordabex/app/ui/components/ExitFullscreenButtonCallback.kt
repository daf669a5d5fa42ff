/*
 * Adapts three Compose MutableState holders and a nullable activity into a () -> Unit; invoking it
 * passes all four to exitFullscreen, as holders rather than their current values.
 */
package com.tordabex.app.ui.components

import android.app.Activity
import androidx.compose.runtime.MutableState

internal class ExitFullscreenButtonCallback(
    private val fullscreenState: MutableState<Boolean>,
    private val controlsVisibleState: MutableState<Boolean>,
    private val surfaceReadyState: MutableState<Boolean>,
    private val activity: Activity?
) : () -> Unit {
    override fun invoke() {
        exitFullscreen(fullscreenState, controlsVisibleState, surfaceReadyState, activity)
    }
}
