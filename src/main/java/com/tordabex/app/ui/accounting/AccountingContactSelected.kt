/*
 * Turns a contact click into the view model's contact detail navigation, passing on only the
 * contact's id.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingContact

internal class AccountingContactSelected(
    private val viewModel: AccountingViewModel,
) : (AccountingContact) -> Unit {
    override fun invoke(it: AccountingContact) {
        viewModel.openContactDetailPage(it.id)
    }
}
