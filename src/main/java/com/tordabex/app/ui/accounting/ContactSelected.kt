/*
 * Forwards the selected contact, together with the view model, to openContactEntryForm.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingContact

internal class ContactSelected(
    private val viewModel: AccountingViewModel,
) : (AccountingContact) -> Unit {
    override fun invoke(it: AccountingContact) {
        openContactEntryForm(viewModel, it)
    }
}
