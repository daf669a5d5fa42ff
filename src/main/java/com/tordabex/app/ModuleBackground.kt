/*
 * Renders a module screen on top of the app's shared background. invoke builds a ModuleContent
 * from the same eleven dependencies and calls it inside a Box, passing that Box's scope, and
 * places the Box as AppBackground's content. The class only holds and forwards constructor values,
 * and ModuleContent decides what appears for the module string.
 */
package com.tordabex.app

import androidx.compose.foundation.layout.Box
import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.tordabex.app.ui.accounting.AccountingLedgerBarController
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinPersonBarController
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.filemanager.FilesViewModel
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel

internal class ModuleBackground(
    private val module: String,
    private val tradingViewModel: TradingViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val checkinViewModel: CheckinViewModel,
    private val checkinPersonBarController: CheckinPersonBarController,
    private val accountingViewModel: AccountingViewModel,
    private val ledgerBarController: AccountingLedgerBarController,
    private val todoViewModel: TodoViewModel,
    private val changeViewModel: ChangeViewModel,
    private val filesViewModel: FilesViewModel,
    private val context: Context,
) {
    @Composable
    operator fun invoke() {
        // A new ModuleContent is built each time this block recomposes, which costs nothing in
        // state because it holds only the values passed in.
        AppBackground(
            content = { Box { ModuleContent(
                module,
                tradingViewModel,
                snackbarHostState,
                checkinViewModel,
                checkinPersonBarController,
                accountingViewModel,
                ledgerBarController,
                todoViewModel,
                changeViewModel,
                filesViewModel,
                context
            )(this) } }
        )
    }
}
