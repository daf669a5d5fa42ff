/*
 * Starts deleting one share record by marking it busy, dismissing the pending confirmation, and
 * passing both ids plus a completion callback to the supplied delete function.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeTrackShareItem

internal class DeleteShareAction(
    private val item: ChangeTrackShareItem,
    private val onDeleteShare: (String, String, (String) -> Unit) -> Unit,
    private val accessBusyKey: MutableState<String>,
    private val pendingDelete: MutableState<ChangeTrackShareItem?>,
    private val historyError: MutableState<String>,
    private val shareHistory: MutableState<List<ChangeTrackShareItem>>
) : () -> Unit {
    override fun invoke() {
        // Joins both ids, so "a" and "b" give "a:b" as the busy marker for this item.
        val key = item.id1 + ":" + item.id2
        accessBusyKey.value = key
        pendingDelete.value = null
        onDeleteShare(
            item.id1,
            item.id2,
            DeleteShareCallback(accessBusyKey, historyError, shareHistory, item)
        )
    }
}
