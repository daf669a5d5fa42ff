/*
 * Deletes a contact looked up by id in the list captured at construction, and toasts the view
 * model's result message.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState

import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.showSoftToast

import kotlinx.coroutines.CoroutineScope

/** 删除联系人 */
internal class DeleteContactAction(
    private val contacts: List<AccountingContact>,
    private val accountingViewModel: AccountingViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (String) -> Unit {
    override fun invoke(id: String) {
        // If the id is not in the captured list, the call returns without deleting anything or
        // showing a message.
        val c = contacts.find { it.id == id } ?: return
        // The error flag is ignored, so both success and failure messages are toasted.
        accountingViewModel.deleteContact(c.id) { msg, _ ->
            showSoftToast(scope, snackbarHostState, msg)
        }
    }
}
