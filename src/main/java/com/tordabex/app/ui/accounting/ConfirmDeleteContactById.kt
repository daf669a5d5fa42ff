/*
 * Records the contact whose id matches as the one awaiting delete confirmation.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingContact

internal class ConfirmDeleteContactById(
    private val contacts: List<AccountingContact>,
    private val confirmDeleteContact: MutableState<AccountingContact?>,
) : (String) -> Unit {
    override fun invoke(id: String) {
        // An unknown id stores null, and duplicate ids resolve to the first match in list order.
        confirmDeleteContact.value = contacts.find { it.id == id }
    }
}
