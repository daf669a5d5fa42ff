/*
 * Wraps clearing of the pending-delete state as a no-argument function object.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeTrackShareItem

internal class ClearPendingDeleteAction(
    private val pendingDelete: MutableState<ChangeTrackShareItem?>
) : () -> Unit {
    override fun invoke() {
        // Null leaves no share item awaiting delete.
        pendingDelete.value = null
    }
}
