/*
 * A no-argument callback that passes one group's id to onDelete, along with a String callback
 * built from onMessage and the pending-delete state.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingGroup

internal class ConfirmDeleteAction(
    private val onDelete: (String, (String) -> Unit) -> Unit,
    private val group: TradingGroup,
    private val onMessage: (String) -> Unit,
    private val pendingDelete: MutableState<TradingGroup?>
) : Function0<Unit> {
    override fun invoke() {
        deleteGroup()
    }

    private fun deleteGroup() {
        // onDelete receives only the group's id, not the whole group.
        onDelete(group.id, ClearPendingDeleteOnMessage(onMessage, pendingDelete))
    }
}
