/*
 * Forwards a create-entry request to the view model, together with a message handler bound to this
 * coroutine scope and snackbar host.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.data.model.CreateAccountingEntryRequest
import com.tordabex.app.ui.accounting.AccountingViewModel
import kotlinx.coroutines.CoroutineScope

internal class EntryFormCreateHandler(private val accountingViewModel: AccountingViewModel, private val scope: CoroutineScope, private val snackbarHostState: SnackbarHostState) : (CreateAccountingEntryRequest) -> Unit {
    override fun invoke(request: CreateAccountingEntryRequest) {
        // A new handler is built for each request: an error message leaves the form open, and any
        // other message is shown and then closes it.
        accountingViewModel.createEntry(request, EntryFormMessageHandler(scope, snackbarHostState, accountingViewModel))
    }
}
