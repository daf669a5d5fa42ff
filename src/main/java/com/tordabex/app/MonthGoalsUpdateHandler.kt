/*
 * Passes two optional goal values to updateMonthGoals, with a handler that reports the outcome.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.accounting.AccountingViewModel
import kotlinx.coroutines.CoroutineScope

internal class MonthGoalsUpdateHandler(private val accountingViewModel: AccountingViewModel, private val scope: CoroutineScope, private val snackbarHostState: SnackbarHostState) : (Double?, Double?) -> Unit {
    override fun invoke(first: Double?, second: Double?) {
        // Null values pass through unchanged; a non-error message closes the page after it is
        // shown.
        accountingViewModel.updateMonthGoals(first, second, MonthGoalsMessageHandler(scope, snackbarHostState, accountingViewModel))
    }
}
