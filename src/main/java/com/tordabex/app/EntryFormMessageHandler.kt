package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EntryFormMessageHandler(private val scope: CoroutineScope, private val snackbarHostState: SnackbarHostState, private val accountingViewModel: AccountingViewModel) : (String, Boolean) -> Unit {
    /**
     * An error, shown as a soft toast, leaves the entry form open; any other message is shown and
     * then closes the form.
     */
    override fun invoke(msg: String, isError: Boolean) {
        if (isError) {
            showSoftToast(scope, snackbarHostState, msg)
        } else {
            // Launched in the given scope so invoke returns at once instead of waiting for the
            // snackbar.
            scope.launch {
                EntryFormToastCoroutine(snackbarHostState, msg, accountingViewModel).run()
            }
        }
    }
}
