/*
 * Deletes the track currently open in detail, and reports the result through DeleteTrackCallback
 * toasts.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import com.tordabex.app.ui.change.ChangeUiState
import com.tordabex.app.ui.change.ChangeViewModel

import kotlinx.coroutines.CoroutineScope

internal class DeleteTrackAction(
    private val changeState: State<ChangeUiState>,
    private val changeViewModel: ChangeViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : Function0<Unit> {
    override fun invoke() {
        // detailTrack is read when the action fires, not when it is built. With no track open, the
        // call does nothing.
        changeState.value.detailTrack?.let { track ->
            changeViewModel.deleteTrack(track.id, DeleteTrackCallback(scope, snackbarHostState))
        }
    }
}
