/*
 * Callback that cancels a pending track deletion by resetting the shared flag to false.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

internal class ClearTrackPendingDeleteAction(
    private val trackPendingDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        trackPendingDelete.value = false
    }
}
