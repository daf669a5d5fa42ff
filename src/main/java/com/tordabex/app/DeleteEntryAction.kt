/*
 * Deletes an accounting entry through the view model using only the entry's id, and reports
 * failures through the snackbar host.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState

import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.showSoftToast

import kotlinx.coroutines.CoroutineScope

/** 删除记录；回调中的 Toast 须在 [scope] 上调度。 */
internal class DeleteEntryAction(
    private val accountingViewModel: AccountingViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (AccountingEntry) -> Unit {
    override fun invoke(entry: AccountingEntry) {
        // Only error messages are shown; after a successful delete the message is dropped and
        // nothing is displayed.
        accountingViewModel.deleteEntry(entry.id) { msg, isError ->
            if (isError) showSoftToast(scope, snackbarHostState, msg)
        }
    }
}
