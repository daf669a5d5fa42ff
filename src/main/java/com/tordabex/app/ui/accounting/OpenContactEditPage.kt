/*
 * Passes only the contact's id, not the contact object, to viewModel.openContactEditPage when a
 * contact is chosen.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingContact

internal class OpenContactEditPage(
    private val viewModel: AccountingViewModel,
) : (AccountingContact) -> Unit {
    override fun invoke(contact: AccountingContact) {
        viewModel.openContactEditPage(contact.id)
    }
}
