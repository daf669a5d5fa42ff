/*
 * Opens the auto rule form page for the given rule's id, while OpenAutoRuleFormAction calls the
 * same method with no id.
 */
package com.tordabex.app

import com.tordabex.app.data.model.AccountingAutoRule
import com.tordabex.app.ui.accounting.AccountingViewModel

internal class EditAutoRuleAction(
    private val accountingViewModel: AccountingViewModel,
) : (AccountingAutoRule) -> Unit {
    override fun invoke(rule: AccountingAutoRule) {
        accountingViewModel.openAutoRuleFormPage(rule.id)
    }
}
