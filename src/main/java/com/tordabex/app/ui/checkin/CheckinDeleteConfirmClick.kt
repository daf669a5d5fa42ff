/*
 * Click handler that clears the pending-delete state, then passes its captured item to onDelete.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.CheckinItem

private class CheckinDeleteConfirmClick(
    private val onDelete: (CheckinItem) -> Unit,
    private val item: CheckinItem,
    private val pendingDelete: MutableState<CheckinItem?>
) : Function0<Unit> {
    override fun invoke() {
        // Cleared before the callback runs, so the pending state is already null even if onDelete
        // throws.
        pendingDelete.value = null
        onDelete(item)
    }
}
