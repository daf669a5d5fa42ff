/*
 * Cleanup for a player held by a DisposableEffect: on dispose it reports the last position,
 * detaches the listener and releases the player, in that order.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposableEffect(
    private val player: ExoPlayer,
    private val listener: PlayerListener,
    private val onSaveProgress: ((Long, Long) -> Unit)?,
    private val durationState: MutableLongState
) : DisposableEffectResult {
    override fun dispose() {
        // The position is read while the player is still live, before the release two lines below.
        reportProgress(player, onSaveProgress, durationState, player.currentPosition.coerceAtLeast(0L))
        player.removeListener(listener)
        player.release()
    }
}
