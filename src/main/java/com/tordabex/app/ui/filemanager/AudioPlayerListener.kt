/*
 * Mirrors player events into Compose state: the playing flag follows onIsPlayingChanged, and the
 * duration state is filled once playback reaches the ready state.
 */
package com.tordabex.app.ui.filemanager

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.ranges.coerceAtLeast

class AudioPlayerListener internal constructor(
    private val playing: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val duration: MutableLongState
): Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        playing.value = isPlaying
    }
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            // The duration is only known once the player is ready, and an unknown duration,
            // reported as a negative constant, is stored as 0.
            duration.longValue = player.duration.coerceAtLeast(0L)
        }
    }
}
