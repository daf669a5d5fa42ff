/*
 * Callback that asks the accounting view model to open its month goals page.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class AccountingOpenMonthGoalsAction(private val accountingViewModel: AccountingViewModel) : () -> Unit {
    override fun invoke() = accountingViewModel.openMonthGoalsPage()
}
