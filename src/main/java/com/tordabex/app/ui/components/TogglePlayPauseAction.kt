/*
 * Captures the player, the controls, position, slider and duration states and the optional
 * progress callback, and on each call forwards them by name to togglePlayPause.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class TogglePlayPauseAction(
    private val player: ExoPlayer,
    private val controlsVisibleState: MutableState<Boolean>,
    private val positionState: MutableLongState,
    private val sliderState: MutableFloatState,
    private val onSaveProgress: ((Long, Long) -> Unit)?,
    private val durationState: MutableLongState
) : () -> Unit {
    override fun invoke() {
        togglePlayPause(
            player = player,
            controlsVisibleState = controlsVisibleState,
            positionState = positionState,
            sliderState = sliderState,
            onSaveProgress = onSaveProgress,
            durationState = durationState
        )
    }
}
