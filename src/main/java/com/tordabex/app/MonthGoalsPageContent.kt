package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.accounting.AccountingMonthGoalsPage
import com.tordabex.app.ui.accounting.AccountingViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Connects the month goals page to the view model; closing and goal updates share one scope and
 * snackbar host.
 */
internal class MonthGoalsPageContent(private val accountingViewModel: AccountingViewModel, private val scope: CoroutineScope, private val snackbarHostState: SnackbarHostState) {
    @Composable
    fun Content() {
        AccountingMonthGoalsPage(
            accountingViewModel.activeLedger(),
            MonthGoalsCloseAction(accountingViewModel),
            MonthGoalsUpdateHandler(accountingViewModel, scope, snackbarHostState),
        )
    }
}
