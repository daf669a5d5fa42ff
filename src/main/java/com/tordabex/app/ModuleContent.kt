/*
 * Picks and renders the screen for a module key and hosts it full-screen over the theme
 * background. ModuleContent switches on the key string and gives each screen its view model and
 * the shared snackbar host. Its accounting and checkin branches also emit their bar overlays, with
 * a Toast sender built from the context. ModuleScreenWrapper reads the selected key from state
 * and, when one is set, builds a ModuleContent and calls it inside a filling Box, as
 * ModuleBackground does for overlays.
 */
package com.tordabex.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.tordabex.app.ui.accounting.AccountingLedgerBarController
import com.tordabex.app.ui.accounting.AccountingLedgerBarOverlays
import com.tordabex.app.ui.accounting.AccountingScreen
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeScreen
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinPersonBarController
import com.tordabex.app.ui.checkin.CheckinPersonBarOverlays
import com.tordabex.app.ui.checkin.CheckinScreen
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.filemanager.FilesScreen
import com.tordabex.app.ui.filemanager.FilesViewModel
import com.tordabex.app.ui.todo.TodoScreen
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingScreen
import com.tordabex.app.ui.trading.TradingViewModel

internal class ModuleContent(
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
    operator fun invoke(boxScope: BoxScope) {
            // Keys are matched exactly and are case-sensitive. Any other string falls to else and
            // emits nothing, which leaves the caller's Box empty.
            when (module) {
                "change" -> ChangeScreen(changeViewModel, snackbarHostState)
                "trading" -> TradingScreen(tradingViewModel, snackbarHostState)
                "accounting" -> {
                    // Overlays are emitted before the screen, so the enclosing Box stacks the
                    // screen above them. A fresh AccountingToastSender wraps the context for their
                    // messages.
                    AccountingLedgerBarOverlays(
                        accountingViewModel,
                        ledgerBarController,
                        AccountingToastSender(context)
                    )
                    AccountingScreen(accountingViewModel, snackbarHostState)
                }
                "todo" -> TodoScreen(todoViewModel, snackbarHostState)
                "files" -> FilesScreen(filesViewModel, snackbarHostState)
                "checkin" -> {
                    // Same pattern as accounting: the person-bar overlays come first, then the
                    // screen, and their messages go out as Toasts through CheckinToastSender.
                    CheckinPersonBarOverlays(
                        checkinViewModel,
                        checkinPersonBarController,
                        CheckinToastSender(context)
                    )
                    CheckinScreen(checkinViewModel, snackbarHostState)
                }
                else -> Unit
            }
        }
}

/** The open module's screen, over an opaque background so that home doesn't show through. */
@Composable
internal fun ModuleScreenWrapper(
    selectedModule: State<String?>,
    tradingViewModel: TradingViewModel,
    checkinSharedSnackbar: SnackbarHostState,
    checkinViewModel: CheckinViewModel,
    checkinPersonBarController: CheckinPersonBarController,
    accountingViewModel: AccountingViewModel,
    ledgerBarController: AccountingLedgerBarController,
    todoViewModel: TodoViewModel,
    changeViewModel: ChangeViewModel,
    filesViewModel: FilesViewModel,
    context: Context,
) {
    // Reading the State during composition subscribes this composable, so a change of selection
    // recomposes it. When the value is null, the function returns before the Box, so not even the
    // background is drawn.
    val module = selectedModule.value ?: return
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // The dependencies are forwarded unchanged, so checkinSharedSnackbar becomes the snackbar
        // host for every module screen, not only checkin.
        ModuleContent(
            module, tradingViewModel, checkinSharedSnackbar, checkinViewModel, checkinPersonBarController,
            accountingViewModel, ledgerBarController, todoViewModel, changeViewModel, filesViewModel, context,
        )(this)
    }
}
