/*
 * Bundles everything toggleFullscreenOrientation needs into a () -> Unit, so UI code can trigger a
 * fullscreen switch without holding the player, activity, scope and states itself. On every call
 * the coroutine scope, the nullable activity and the position and slider states are passed through
 * by name. The class keeps no state of its own beyond these references.
 */
package com.tordabex.app.ui.components

import android.app.Activity
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

internal class ToggleFullscreenAction(
    private val scope: CoroutineScope,
    private val fullscreenState: MutableState<Boolean>,
    private val controlsVisibleState: MutableState<Boolean>,
    private val fullscreenPortraitState: MutableState<Boolean>,
    private val activity: Activity?,
    private val player: ExoPlayer,
    private val positionState: MutableLongState,
    private val sliderState: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        toggleFullscreenOrientation(
            scope = scope,
            fullscreenState = fullscreenState,
            controlsVisibleState = controlsVisibleState,
            fullscreenPortraitState = fullscreenPortraitState,
            activity = activity,
            player = player,
            positionState = positionState,
            sliderState = sliderState
        )
    }
}
