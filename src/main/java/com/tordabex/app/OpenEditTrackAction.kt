/*
 * Opens the editor for the track currently in detail, read at call time. When no track is open,
 * invoking it does nothing.
 */
package com.tordabex.app

import androidx.compose.runtime.State

import com.tordabex.app.ui.change.ChangeUiState
import com.tordabex.app.ui.change.ChangeViewModel

internal class OpenEditTrackAction(
    private val changeState: State<ChangeUiState>,
    private val changeViewModel: ChangeViewModel
) : Function0<Unit> {
    override fun invoke() {
        changeState.value.detailTrack?.let { changeViewModel.openEditTrack(it) }
    }
}
