package com.tordabex.app

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.tordabex.app.ui.accounting.AccountingLedgerBarController
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinPersonBarController
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.filemanager.FilesViewModel
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel

/**
 * Content for an animated visibility block that draws the overlay module across the whole screen.
 */
internal class OverlayContent(
    private val overlayModule: MutableState<String?>,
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
) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun invoke(p1: AnimatedVisibilityScope) {
            // The overlay state is read on each composition, and nothing is drawn while it is
            // null. The surface fills the screen with the theme background, so the module drawn
            // underneath does not show through.
            getOverlayModule(overlayModule)?.let { module ->
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                    content = ModuleBackground(module, tradingViewModel, snackbarHostState, checkinViewModel, checkinPersonBarController, accountingViewModel, ledgerBarController, todoViewModel, changeViewModel, filesViewModel, context),
                )
            }
        }
}
