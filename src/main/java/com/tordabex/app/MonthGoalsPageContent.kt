/*
 * Shows the month goals page for the active ledger and connects its close and update callbacks to
 * the view model.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.accounting.AccountingMonthGoalsPage
import com.tordabex.app.ui.accounting.AccountingViewModel
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AccountingMonthGoalsPage(accountingViewModel: AccountingViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    // Reading uiState through collectAsState recomposes this page whenever the UI state changes,
    // so the ledger id stays current.
    val ledgerId = accountingViewModel.uiState.collectAsState().value.activeLedgerId
    // With no active ledger id, the overview argument is null and calcOverview is never called.
    AccountingMonthGoalsPage(
        accountingViewModel.activeLedger(),
        MonthGoalsCloseAction(accountingViewModel),
        MonthGoalsUpdateHandler(accountingViewModel, scope, snackbarHostState),
        ledgerId?.let { AccountingStats.calcOverview(it, accountingViewModel.ledgerEntries()) },
    )
}
