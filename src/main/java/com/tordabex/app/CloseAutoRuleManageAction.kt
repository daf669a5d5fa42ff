/*
 * Asks the view model to close the auto rule management page and holds no state of its own.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class CloseAutoRuleManageAction(
    private val accountingViewModel: AccountingViewModel,
) : () -> Unit {
    override fun invoke() {
        accountingViewModel.closeAutoRuleManagePage()
    }
}
