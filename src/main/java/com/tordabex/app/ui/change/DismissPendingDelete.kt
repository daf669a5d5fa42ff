/*
 * Dismiss handler that only clears pendingDelete, dropping the pending track without calling any
 * delete callback.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.ChangeTrack

internal class DismissPendingDelete(
    private val pendingDelete: MutableState<ChangeTrack?>,
) : () -> Unit {

    override fun invoke() {
        pendingDelete.value = null
    }
}
