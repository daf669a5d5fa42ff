/*
 * Completion callback for removing one share from the history. It ends the busy marker, then
 * either records the error or drops the item from the local list.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.ChangeTrackShareItem

private class RemoveHistoryItemCallback(
    private val accessBusyKey: MutableState<String?>,
    private val historyError: MutableState<String?>,
    private val shareHistory: MutableState<List<ChangeTrackShareItem>>,
    private val item: ChangeTrackShareItem,
) : (String?) -> Unit {
    override fun invoke(err: String?) {
        // Cleared before branching, so the busy marker ends on both success and failure.
        accessBusyKey.value = null
        if (err != null) {
            historyError.value = err
        } else {
            // On success, drop the matching share from the history list
            val edited = shareHistory.value.filterNot { hit ->
                hit.id1 == item.id1 && hit.id2 == item.id2
            }
            shareHistory.value = edited
        }
    }
}
