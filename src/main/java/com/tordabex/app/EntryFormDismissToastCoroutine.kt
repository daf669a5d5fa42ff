package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.toastThenClose

/**
 * Runs the same steps as EntryFormToastCoroutine and must be called from a coroutine.
 */
internal class EntryFormDismissToastCoroutine(private val state: SnackbarHostState, private val msg: String, private val accountingViewModel: AccountingViewModel) {
    suspend fun run() {
        // Shows the message with the default duration, then closes the entry form
        toastThenClose(state, msg) { accountingViewModel.closeEntryForm() }
    }
}
