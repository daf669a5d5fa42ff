/*
 * Runs when the effect leaves composition: it reports the last playback position, detaches the
 * listener, then releases the player.
 */
package com.tordabex.app.ui.filemanager

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer
import kotlin.ranges.coerceAtLeast

class AudioPlayerDisposableEffect(
    private val player: ExoPlayer,
    private val listener: AudioPlayerListener,
    private val onSaveProgress: (durationMs: Long, positionMs: Long) -> Unit,
    private val duration: MutableLongState
) : DisposableEffectResult {
    override fun dispose() {
        // Reads the position before release tears the player down, and a negative position is
        // passed on as 0.
        audioPlayerBodyReportProgress(onSaveProgress, player, duration, player.currentPosition.coerceAtLeast(0L))
        player.removeListener(listener)
        player.release()
    }
}
