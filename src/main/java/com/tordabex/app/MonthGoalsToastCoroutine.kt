package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.toastThenClose

/**
 * Keeps the message and view model together so the page closes only after the message is shown.
 */
internal class MonthGoalsToastCoroutine(private val state: SnackbarHostState, private val msg: String, private val accountingViewModel: AccountingViewModel) {
    /**
     * Must be called from a coroutine because this is a suspend function.
     */
    suspend fun run() {
        // Shows the message with the default duration, then closes the month goals page
        toastThenClose(state, msg) { accountingViewModel.closeMonthGoalsPage() }
    }
}
