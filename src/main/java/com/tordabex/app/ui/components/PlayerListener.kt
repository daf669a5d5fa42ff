/*
 * Mirrors ExoPlayer events into Compose states: the playing flag, duration, video dimensions,
 * position, slider and controls visibility. Duration and size are captured once playback is ready.
 * At the end of playback the UI is left at the final position with controls shown, and progress
 * goes out through the optional save callback.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerListener(
    private val playingState: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val onSaveProgress: ((Long, Long) -> Unit)?,
    private val durationState: MutableLongState,
    private val videoWidthState: MutableState<Int>,
    private val videoHeightState: MutableState<Int>,
    private val controlsVisibleState: MutableState<Boolean>,
    private val positionState: MutableLongState,
    private val sliderState: MutableFloatState
) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        setPlaying(playingState, isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            // ExoPlayer returns a negative duration while it is unknown, so it is floored at 0
            // before it is stored.
            setDuration(durationState, player.duration.coerceAtLeast(0L))
            syncVideoSize(player, videoWidthState, videoHeightState)
        } else if (playbackState == Player.STATE_ENDED) {
            setPlaying(playingState, false)
            setControlsVisible(controlsVisibleState, true)
            setPosition(positionState, player.duration.coerceAtLeast(0L))
            // The slider is filled only when a positive duration is known; with a stored duration
            // of 0 it stays where it was.
            if (readDuration(durationState) > 0L) setSlider(sliderState, 1f)
            // On completion the saved position is reset to 0 together with the full duration
            onSaveProgress?.invoke(0L, player.duration.coerceAtLeast(readDuration(durationState)).coerceAtLeast(0L))
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Sizes with a zero dimension are skipped, so a previously known size is kept.
        if (videoSize.width > 0 && videoSize.height > 0) {
            setVideoWidth(videoWidthState, videoSize.width)
            setVideoHeight(videoHeightState, videoSize.height)
        }
    }
}
