/*
 * Confirmed-delete callback for one record that closes its detail view if open, clears the pending
 * state, and then passes the record to onDeleteRecord.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeRecord

internal class DeleteRecordAction(
    private val record: ChangeRecord,
    private val onDeleteRecord: (ChangeRecord) -> Unit,
    private val detailRecordId: MutableState<String?>,
    private val recordPendingDelete: MutableState<ChangeRecord?>,
) : () -> Unit {
    override fun invoke() {
        // A different record's open detail view is left alone.
        if (detailRecordId.value == record.id) detailRecordId.value = null
        recordPendingDelete.value = null
        onDeleteRecord(record)
    }
}
