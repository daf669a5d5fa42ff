/*
 * Saves a new contact by passing the name, note and relationship id to the view model, then
 * handles the result callback on the given coroutine scope.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState

import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.components.toastThenClose

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 添加联系人保存。 */
internal class CreateContactAction(
    private val accountingViewModel: AccountingViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (String, String?, String?) -> Unit {
    override fun invoke(name: String, note: String?, relationshipId: String?) {
        accountingViewModel.createContact(name, note, relationshipId) { msg, isError ->
            if (isError) {
                // On error only a toast is shown, and the contact page stays open so the input can
                // be corrected.
                showSoftToast(scope, snackbarHostState, msg)
            } else {
                // On success the message is shown inside a launched coroutine, with
                // closeContactPage passed as the closing step.
                scope.launch {
                    toastThenClose(snackbarHostState, msg) { accountingViewModel.closeContactPage() }
                }
            }
        }
    }
}
