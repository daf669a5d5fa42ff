/*
 * Deletes a ChangeRecord by its id through ChangeViewModel. Each call creates a new
 * DeleteRecordCallback, which shows any returned message as a toast.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState

import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.ui.change.ChangeViewModel

import kotlinx.coroutines.CoroutineScope

internal class DeleteRecordAction(
    private val changeViewModel: ChangeViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : Function1<ChangeRecord, Unit> {
    override fun invoke(record: ChangeRecord) {
        changeViewModel.deleteRecord(record.id, DeleteRecordCallback(scope, snackbarHostState))
    }
}
