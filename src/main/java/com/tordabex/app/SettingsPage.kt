/*
 * Builds the settings page: a top bar above SettingsScreen, on a 0.9-alpha surface over the app
 * background. SettingsPage gets plain values with change callbacks. It pairs each value with its
 * callback in ForwardingState or ForwardingIntState, then builds SettingsPageContent with these
 * and the view models and invokes it in the same composition. SettingsPageContent turns the shared
 * states into small function objects: going back, signing out, opening the home module editor,
 * bumping the home layout version, and, after a save, showing a toast and reloading five module
 * view models. The back arrow and logout both write false to the same showSettings state.
 */
package com.tordabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.settings.SettingsScreen
import com.tordabex.app.ui.theme.ThemeMode
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState objects held here are the same instances passed to the action classes below, so
 * an action's write lands in the state that SettingsPage built.
 */
@Suppress("LongParameterList")
private class SettingsPageContent(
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
) {
    /**
     * Composes the top bar and then SettingsScreen in a top-aligned, start-aligned Column. Each
     * SettingsScreen callback is wired to one of this file's action classes, except
     * onThemeModeChange, which is passed straight through.
     */
    @Composable
    operator fun invoke() {
        AppBackground {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // At 0.9 alpha, the background drawn by AppBackground shows faintly through this
                // surface.
                Surface(color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f)) {
                    // The back arrow in this bar sets showSettings to false, the same state that
                    // SettingsLogoutAction clears.
                    SettingsSurfaceContent(showSettings = showSettings)
                }
                // Keyed on onLogout, so a new logout callback replaces the cached action instead
                // of the first one being kept.
                val logoutAction = remember(onLogout) { SettingsLogoutAction(onLogout = onLogout, showSettings = showSettings) }
                // Not keyed, so this action keeps the state object seen on first composition,
                // even if a different one is passed later.
                val homeModuleEditorAction = remember { SettingsHomeModuleEditorAction(showHomeModuleEditor = showHomeModuleEditor) }
                // Keyed on the version it holds, so the next bump starts from the current value.
                val homeLayoutAction = remember(homeLayoutVersion.intValue) { SettingsHomeLayoutAction(homeLayoutVersion = homeLayoutVersion) }
                // SettingsChangeAction is not remembered, so a new instance reaches SettingsScreen
                // on every recomposition.
                SettingsScreen(
                    onThemeModeChange = onThemeModeChange,
                    onLogout = logoutAction,
                    onOpenHomeModuleEditor = homeModuleEditorAction,
                    onHomeModuleColumnsChange = homeLayoutAction,
                    onSaved = SettingsChangeAction(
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

/** The settings page's top bar: its title and back, which closes the page. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingsSurfaceContent(showSettings: MutableState<Boolean>) {
    // The bar's container is transparent, so the 0.9-alpha surface around it gives the bar its
    // colour.
    TopAppBar(
        title = { Text("设置") },
        navigationIcon = {
            HapticIconButton(onClick = { showSettings.value = false }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}

/** Closes settings, then signs out. */
private class SettingsLogoutAction(private val onLogout: () -> Unit, private val showSettings: MutableState<Boolean>) : () -> Unit {
    /**
     * Clears showSettings before calling onLogout, so sign-out starts with the page already marked
     * closed.
     */
    override fun invoke() {
        showSettings.value = false
        onLogout()
    }
}

/**
 * Only raises showHomeModuleEditor to true and leaves showSettings untouched.
 */
private class SettingsHomeModuleEditorAction(private val showHomeModuleEditor: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showHomeModuleEditor.value = true
    }
}

/** A changed column count bumps the layout version, so home lays its cards out again. */
private class SettingsHomeLayoutAction(private val homeLayoutVersion: MutableIntState) : () -> Unit {
    /**
     * Reads and writes intValue in one step, so version 3 becomes 4. The new value is also the
     * remember key in SettingsPageContent, so the next composition builds a fresh action.
     */
    override fun invoke() {
        homeLayoutVersion.intValue += 1
    }
}

/** Shows what settings saved and reloads the modules, so a changed profile shows everywhere. */
private class SettingsChangeAction(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val tradingViewModel: TradingViewModel,
    private val checkinViewModel: CheckinViewModel,
    private val accountingViewModel: AccountingViewModel,
    private val todoViewModel: TodoViewModel,
    private val changeViewModel: ChangeViewModel,
    private val showSettings: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(message: String) {
        showSoftToast(scope, snackbarHostState, message)
        tradingViewModel.load()
        checkinViewModel.load()
        accountingViewModel.load()
        todoViewModel.load()
        changeViewModel.load()
    }
}

/**
 * The Boolean and Int arguments are current values, and each matching Change callback is how the
 * page asks the caller to update them.
 */
@Composable
internal fun SettingsPage(
    onThemeModeChange: (ThemeMode) -> Unit,
    onLogout: () -> Unit,
    showSettings: Boolean,
    onShowSettingsChange: (Boolean) -> Unit,
    showHomeModuleEditor: Boolean,
    onShowHomeModuleEditorChange: (Boolean) -> Unit,
    homeLayoutVersion: Int,
    onHomeLayoutVersionChange: (Int) -> Unit,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    tradingVm: TradingViewModel,
    checkinVm: CheckinViewModel,
    accountingVm: AccountingViewModel,
    todoVm: TodoViewModel,
    changeVm: ChangeViewModel,
) {
    // A new SettingsPageContent and new forwarding states are made on every composition and
    // invoked at once by the trailing (). The remember calls inside invoke are therefore what keep
    // actions from one recomposition to the next.
    SettingsPageContent(
        onThemeModeChange, onLogout, ForwardingState(showSettings, onShowSettingsChange),
        ForwardingState(showHomeModuleEditor, onShowHomeModuleEditorChange),
        ForwardingIntState(homeLayoutVersion, onHomeLayoutVersionChange), scope, snackbarHostState,
        tradingVm, checkinVm, accountingVm, todoVm, changeVm,
    )()
}
