/*
 * Opens the entry form for the chosen template through the shared openEntryForm helper.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntryTemplate

internal class AccountingTemplateSelected(
    private val viewModel: AccountingViewModel,
) : (AccountingEntryTemplate) -> Unit {
    override fun invoke(it: AccountingEntryTemplate) {
        openEntryForm(viewModel, template = it)
    }
}
