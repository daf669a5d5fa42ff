/*
 * Wraps the view model's month-goals close call as a no-argument function.
 */
package com.tordabex.app

import com.tordabex.app.ui.accounting.AccountingViewModel

internal class MonthGoalsCloseAction(private val accountingViewModel: AccountingViewModel) : () -> Unit {
    override fun invoke() { accountingViewModel.closeMonthGoalsPage() }
}
