/*
 * Callback that cancels a pending record deletion by setting the shared pending-record state back
 * to null.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeRecord

internal class ClearRecordPendingDeleteAction(
    private val recordPendingDelete: MutableState<ChangeRecord?>,
) : () -> Unit {
    override fun invoke() {
        recordPendingDelete.value = null
    }
}
