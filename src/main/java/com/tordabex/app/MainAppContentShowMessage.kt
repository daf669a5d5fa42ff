/*
 * Fits a plain (String) -> Unit slot by starting a coroutine in the given scope for each message,
 * so invoke returns without waiting. The close block mutates showSettings, which the top bar and
 * logout callbacks share.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.toastThenClose
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Message callback that shows msg through toastThenClose and passes it a block that closes
 * settings and reloads the five view models.
 */
private class MainAppContentShowMessage(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val tradingViewModel: TradingViewModel,
    private val checkinViewModel: CheckinViewModel,
    private val accountingViewModel: AccountingViewModel,
    private val todoViewModel: TodoViewModel,
    private val changeViewModel: ChangeViewModel,
    private val showSettings: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        // Each call launches its own coroutine, so two quick messages run two independent
        // toastThenClose calls on the same snackbarHostState.
        scope.launch {
            snackbarHostState.toastThenClose(msg) {
                // Settings is hidden before the reloads start, and the five load calls run in this
                // fixed order.
                showSettings.value = false
                tradingViewModel.load()
                checkinViewModel.load()
                accountingViewModel.load()
                todoViewModel.load()
                changeViewModel.load()
            }
        }
    }
}
