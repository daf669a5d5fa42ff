/*
 * Delete click handler for one track: clears pendingDelete before calling onDelete, so the pending
 * state is empty even if onDelete throws.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.ChangeTrack

internal class DeleteTrackClick(
    private val onDelete: (ChangeTrack) -> Unit,
    private val track: ChangeTrack,
    private val pendingDelete: MutableState<ChangeTrack?>,
) : () -> Unit {

    override fun invoke() {
        pendingDelete.value = null
        onDelete(track)
    }
}
