/*
 * Lays out the main screen, with the home screen underneath and a module screen that slides in
 * over it whenever an active module is set. The active module, the editor flag and the layout
 * version come from the caller as state objects. HomeScreen writes the selection and the editor
 * flag through these objects, and the layout version is read on each composition.
 * MainModuleContent is the entry point. It takes plain values with change callbacks and wraps each
 * pair in ForwardingState or ForwardingIntState before composing.
 */
package com.tordabex.app

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.tordabex.app.ui.accounting.AccountingLedgerBarController
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinPersonBarController
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.filemanager.FilesViewModel
import com.tordabex.app.ui.home.HomeScreen
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Has no fields beyond its constructor parameters, so it keeps nothing between recompositions, and
 * MainModuleContent builds a new instance on every call.
 */
class MainAppBoxContent(
    private val padding: PaddingValues,
    private val activeModule: MutableState<String?>,
    private val tradingViewModel: TradingViewModel,
    private val checkinViewModel: CheckinViewModel,
    private val accountingViewModel: AccountingViewModel,
    private val todoViewModel: TodoViewModel,
    private val changeViewModel: ChangeViewModel,
    private val showHomeModuleEditor: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val homeLayoutVersion: MutableIntState,
    private val checkinPersonBarController: CheckinPersonBarController,
    private val ledgerBarController: AccountingLedgerBarController,
    private val filesViewModel: FilesViewModel,
    private val context: Context,
) {
    @Composable
    fun Content() {
        // Because of property delegation, every read or assignment of selectedModuleAtom goes
        // through activeModule's value.
        var selectedModuleAtom by activeModule
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // HomeScreen is composed first, so the module screen drawn later in the same Box sits
            // on top of it. The snackbar is launched in scope because showSnackbar suspends and
            // cannot run inside the click callback.
            HomeScreen(
                onModuleSelected = { selectedModuleAtom = it },
                onDismissEditor = { showHomeModuleEditor.value = false },
                onSnackbarShow = { msg -> scope.launch { snackbarHostState.showSnackbar(msg) } },
                layoutVersion = homeLayoutVersion.intValue,
                tradingViewModel = tradingViewModel,
                checkinViewModel = checkinViewModel,
                accountingViewModel = accountingViewModel,
                todoViewModel = todoViewModel,
                changeViewModel = changeViewModel,
                onOpenEditor = { showHomeModuleEditor.value = true },
            )
            // Mirrors the active module into the state read by the module content.
            val selectedModule = remember { mutableStateOf<String?>(null) }
            // SideEffect copies the value after each successful composition, so
            // ModuleScreenWrapper sees a new selection only once the composition that made it has
            // been applied.
            SideEffect { selectedModule.value = selectedModuleAtom }
            // For a container 1080 px wide, the module enters 54 px (1080 / 20) from the right
            // over 280 ms while fading in over 160 ms. It leaves by sliding 540 px (1080 / 2) over
            // 260 ms, with no fade.
            AnimatedVisibility(
                visible = selectedModuleAtom != null,
                modifier = Modifier.fillMaxSize(),
                enter = slideInHorizontally(
                    animationSpec = tween(durationMillis = 280),
                    initialOffsetX = { it / 20 },
                ) + fadeIn(animationSpec = tween(durationMillis = 160)),
                exit = slideOutHorizontally(
                    animationSpec = tween(durationMillis = 260),
                    targetOffsetX = { it / 2 },
                ),
            ) {
                // Gets the mirrored selectedModule state rather than selectedModuleAtom. The
                // app-wide snackbar host doubles as the check-in snackbar.
                ModuleScreenWrapper(
                    selectedModule = selectedModule,
                    tradingViewModel = tradingViewModel,
                    checkinSharedSnackbar = snackbarHostState,
                    checkinViewModel = checkinViewModel,
                    checkinPersonBarController = checkinPersonBarController,
                    accountingViewModel = accountingViewModel,
                    ledgerBarController = ledgerBarController,
                    todoViewModel = todoViewModel,
                    changeViewModel = changeViewModel,
                    filesViewModel = filesViewModel,
                    context = context,
                )
            }
        }
    }
}

/**
 * Callers own all the state here and pass a change callback for each value that the content can
 * modify.
 */
@Composable
internal fun MainModuleContent(
    padding: PaddingValues,
    activeModule: String?,
    onActiveModuleChange: (String?) -> Unit,
    tradingVm: TradingViewModel,
    checkinVm: CheckinViewModel,
    accountingVm: AccountingViewModel,
    todoVm: TodoViewModel,
    changeVm: ChangeViewModel,
    showHomeModuleEditor: Boolean,
    onShowHomeModuleEditorChange: (Boolean) -> Unit,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    homeLayoutVersion: Int,
    onHomeLayoutVersionChange: (Int) -> Unit,
    checkinPersonBarController: CheckinPersonBarController,
    ledgerBarController: AccountingLedgerBarController,
    filesVm: FilesViewModel,
    context: Context,
) {
    // Each value is paired with its callback in the same argument order as the MainAppBoxContent
    // constructor. The content is composed straight away, so a new instance is built on every
    // recomposition.
    MainAppBoxContent(
        padding, ForwardingState(activeModule, onActiveModuleChange), tradingVm, checkinVm, accountingVm, todoVm, changeVm,
        ForwardingState(showHomeModuleEditor, onShowHomeModuleEditorChange), scope, snackbarHostState,
        ForwardingIntState(homeLayoutVersion, onHomeLayoutVersionChange), checkinPersonBarController,
        ledgerBarController, filesVm, context,
    ).Content()
}
