/*
 * Opens the auto-rule form seeded from the chosen entry, passing on only that entry's id.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingEntry

internal class AccountingEntryAutoRule(
    private val viewModel: AccountingViewModel,
) : (AccountingEntry) -> Unit {
    override fun invoke(entry: AccountingEntry) {
        viewModel.openAutoRuleFormPage(seedEntryId = entry.id)
    }
}
