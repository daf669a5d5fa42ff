/*
 * Dismiss handler that drops the pending-delete item without invoking any delete callback.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.CheckinItem

private class CheckinDeleteDismissClick(
    private val pendingDelete: MutableState<CheckinItem?>
) : Function0<Unit> {
    override fun invoke() {
        // Resetting to null is its only effect.
        pendingDelete.value = null
    }
}
