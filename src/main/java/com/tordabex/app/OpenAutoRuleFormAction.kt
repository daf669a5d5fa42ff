/*
 * Opens the auto rule form page through the view model, passing no rule id.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class OpenAutoRuleFormAction(
    private val accountingViewModel: AccountingViewModel,
) : () -> Unit {
    override fun invoke() {
        accountingViewModel.openAutoRuleFormPage()
    }
}
