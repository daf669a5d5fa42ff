/*
 * Slider callback that tracks a drag in Compose state and, when the drag finishes, seeks the
 * player to the matching time and reports it through the optional save callback.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class SeekChangeAction(
    private val player: ExoPlayer,
    private val onSaveProgress: ((Long, Long) -> Unit)?,
    private val userSeekingState: MutableState<Boolean>,
    private val sliderState: MutableFloatState,
    private val controlsVisibleState: MutableState<Boolean>,
    private val durationState: MutableLongState,
    private val positionState: MutableLongState
) : (Float, Boolean) -> Unit {
    override fun invoke(value: Float, finished: Boolean) {
        // While dragging only the slider moves; the player seeks once the drag finishes
        if (!finished) {
            setUserSeeking(userSeekingState, true)
            setSlider(sliderState, value)
            setControlsVisible(controlsVisibleState, true)
            return
        }

        // A stored duration of 0 or less becomes 0, so the seek goes to 0. Otherwise the target is
        // the slider fraction times the duration: 0.25 of 200000 ms seeks to 50000 ms.
        val d = readDuration(durationState).takeIf { it > 0L } ?: 0L
        val target = (readSlider(sliderState) * d).toLong()
        player.seekTo(target)
        setPosition(positionState, target)
        onSaveProgress?.invoke(target, readDuration(durationState).coerceAtLeast(0L))
        // The seeking flag is cleared only after the seek and the position update.
        setUserSeeking(userSeekingState, false)
    }
}
