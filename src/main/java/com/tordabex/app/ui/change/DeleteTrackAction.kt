/*
 * Confirmed-delete callback for the track that resets the pending flag before calling
 * onDeleteTrack.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

internal class DeleteTrackAction(
    private val onDeleteTrack: () -> Unit,
    private val trackPendingDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        trackPendingDelete.value = false
        onDeleteTrack()
    }
}
