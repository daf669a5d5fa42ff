/*
 * A no-argument callback that empties the Compose state holding the group awaiting deletion.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingGroup

internal class ClearPendingDeleteAction(
    private val pendingDelete: MutableState<TradingGroup?>
) : Function0<Unit> {
    override fun invoke() {
        clearPendingDelete()
    }

    private fun clearPendingDelete() {
        // A null value means no group is pending.
        pendingDelete.value = null
    }
}
