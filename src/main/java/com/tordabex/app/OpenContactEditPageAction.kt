/*
 * Opens the edit page for a contact; only the contact's id is passed on to the view model, not the
 * whole object.
 */
package com.tordabex.app

import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.ui.accounting.AccountingViewModel

internal class OpenContactEditPageAction(
    private val accountingViewModel: AccountingViewModel
) : (AccountingContact) -> Unit {
    override fun invoke(contact: AccountingContact) {
        accountingViewModel.openContactEditPage(contact.id)
    }
}
