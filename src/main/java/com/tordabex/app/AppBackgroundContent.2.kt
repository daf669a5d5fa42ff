package com.tordabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.settings.SettingsScreen
import com.tordabex.app.ui.theme.ThemeMode
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel
import kotlinx.coroutines.CoroutineScope

@Suppress("LongParameterList")
private class AppBackgroundContent(
    private val onThemeModeChange: (ThemeMode) -> Unit,
    private val onLogout: () -> Unit,
    private val showSettings: MutableState<Boolean>,
    private val showHomeModuleEditor: MutableState<Boolean>,
    private val homeLayoutVersion: MutableIntState,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val tradingViewModel: TradingViewModel,
    private val checkinViewModel: CheckinViewModel,
    private val accountingViewModel: AccountingViewModel,
    private val todoViewModel: TodoViewModel,
    private val changeViewModel: ChangeViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AppBackground {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // At 0.9 alpha, the background drawn by AppBackground shows faintly through this
                // surface.
                Surface(color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)) {
                    SettingsSurfaceContent(showSettings = showSettings)
                }
                // Keyed on onLogout, so a new logout callback replaces the cached action instead
                // of the first one being kept.
                val logoutAction = remember(onLogout) { SettingsLogoutAction(onLogout = onLogout, showSettings = showSettings) }
                // Not keyed, so both actions keep the state objects seen on first composition,
                // even if different ones are passed later.
                val homeModuleEditorAction = remember { SettingsHomeModuleEditorAction(showHomeModuleEditor = showHomeModuleEditor) }
                val homeLayoutAction = remember { SettingsHomeLayoutAction(homeLayoutVersion = homeLayoutVersion) }
                // SettingsChangeAction is not remembered, so a new instance reaches SettingsScreen
                // on every recomposition.
                SettingsScreen(
                    onThemeModeChange = onThemeModeChange,
                    onLogout = logoutAction,
                    onOpenHomeModuleEditor = homeModuleEditorAction,
                    onHomeLayoutChanged = homeLayoutAction,
                    onChange = SettingsChangeAction(
                        scope = scope,
                        snackbarHostState = snackbarHostState,
                        tradingViewModel = tradingViewModel,
                        checkinViewModel = checkinViewModel,
                        accountingViewModel = accountingViewModel,
                        todoViewModel = todoViewModel,
                        changeViewModel = changeViewModel,
                        showSettings = showSettings
                    )
                )
            }
        }
    }
}
