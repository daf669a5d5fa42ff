/*
 * Saves edits to an existing contact, taking the contact id from the overlay captured at
 * construction and the form values from each call. Errors only show a toast, while success shows
 * the message and then closes the contact page.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState

import com.tordabex.app.ui.accounting.AccountingContactOverlay
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.components.toastThenClose

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 保存编辑 */
internal class UpdateContactAction(
    private val accountingViewModel: AccountingViewModel,
    private val overlay: AccountingContactOverlay,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (String, String?, String?) -> Unit {
    override fun invoke(name: String, note: String?, relationshipId: String?) {
        // This cast throws ClassCastException if the overlay is not Edit, so the action may only
        // be invoked while an edit overlay is active.
        val editOv = overlay as AccountingContactOverlay.Edit
        accountingViewModel.updateContact(editOv.contactId, name, note, relationshipId) { msg, isError ->
            if (isError) {
                showSoftToast(scope, snackbarHostState, msg)
            } else {
                // toastThenClose is called in a launched coroutine, with closeContactPage passed
                // as the step that runs after the message.
                scope.launch {
                    toastThenClose(snackbarHostState, msg) { accountingViewModel.closeContactPage() }
                }
            }
        }
    }
}
