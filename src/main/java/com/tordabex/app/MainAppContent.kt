/*
 * Root composable of the signed-in app. It tracks which module is open by an id string, with null
 * meaning the home screen. It creates one ViewModel per module for the current user and turns each
 * module's UI state into boolean flags, one for each full-screen page. These flags feed three
 * things: effects that reload data or close pages when the module changes, a set of BackHandlers
 * whose enabled conditions pick which page a back press closes, and a Box of sliding overlays
 * drawn above the Scaffold. Settings and the home module editor are drawn over every module page,
 * and the snackbar host is drawn over everything. An archive URI arriving from outside switches to
 * the files module and starts an import.
 */
package com.tordabex.app

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tordabex.app.data.AuthStore
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.accounting.rememberAccountingLedgerBarController
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.change.ChangeDetailPage
import com.tordabex.app.ui.change.ChangeEditorPage
import com.tordabex.app.ui.change.ChangeManagePage
import com.tordabex.app.ui.change.ChangeRecordPage
import com.tordabex.app.ui.change.ChangeTemplatePickerPage
import com.tordabex.app.ui.todo.TodoEditorPage
import com.tordabex.app.ui.trading.TradingDetailPage
import com.tordabex.app.ui.trading.TradingManagePage
import com.tordabex.app.ui.trading.TradingOverallStrategyEditPage
import com.tordabex.app.ui.trading.TradingOverallStrategyViewPage
import com.tordabex.app.ui.trading.TradingPriceLogPage
import com.tordabex.app.ui.trading.TradingRemarkEditPage
import com.tordabex.app.ui.trading.TradingRemarkViewPage
import com.tordabex.app.ui.trading.TradingSymbolEditPage
import com.tordabex.app.ui.checkin.CheckinAddChoiceSheet
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.checkin.rememberCheckinPersonBarController
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.SoftSnackbarHost
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.filemanager.FilesViewModel
import com.tordabex.app.ui.home.APP_MODULES
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.ThemeMode
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/**
 * The default for pendingArchiveUri is a flow that stays null, so callers that never hand in
 * archives can omit it. onArchiveImportConsumed runs right after the import is started, so the
 * caller can clear its pending value. The theme and logout callbacks are only passed on to
 * SettingsPage.
 */
@Composable
internal fun MainAppContent(
    pendingArchiveUri: StateFlow<Uri?> = MutableStateFlow(null),
    onArchiveImportConsumed: () -> Unit = {},
    onThemeModeChange: (ThemeMode) -> Unit = {},
    onLogout: () -> Unit = {},
) {
    val ctx = LocalContext.current
    // The user id is read once, when this composable enters composition, and is not read again
    // while it stays there. A missing id becomes an empty string, so every ViewModel key below
    // then ends in a bare dash, for example "trading-".
    val userId = remember { AuthStore(ctx).getUserId() ?: "" }

    // Restore active module across rotation (rememberSaveable instead of remember)
    var activeModule by rememberSaveable { mutableStateOf<String?>(null) }

    // The trading module is never reopened from saved state.
    LaunchedEffect(Unit) {
        if (activeModule == "trading") activeModule = null
    }

    var showSettings by remember { mutableStateOf(false) }
    var showHomeModuleEditor by remember { mutableStateOf(false) }
    // Counter shared with the module content, the settings page and the home module editor, each
    // of which gets it with its setter; this function only stores it and passes it along.
    var homeLayoutVersion by remember { mutableIntStateOf(0) }
    val snackbarHostState = remember { SnackbarHostState() }
    // This scope outlives single recompositions; showSoftToast uses it here to show snackbar
    // messages, and it is handed to the pages below for the same purpose.
    val scope = rememberCoroutineScope()

    // One ViewModel per module, keyed by the user id.
    val tradingVm: TradingViewModel = viewModel(key = "trading-$userId")
    val checkinVm: CheckinViewModel = viewModel(key = "checkin-$userId")
    val accountingVm: AccountingViewModel = viewModel(key = "accounting-$userId")
    val todoVm: TodoViewModel = viewModel(key = "todo-$userId")
    val changeVm: ChangeViewModel = viewModel(key = "change-$userId")
    val filesVm: FilesViewModel = viewModel(key = "files-$userId")
    // Both controllers are remembered here and passed to the top bar and to the module content, so
    // the two share one instance each.
    val ledgerBarController = rememberAccountingLedgerBarController()
    val checkinPersonBarController = rememberCheckinPersonBarController()

    // Each new value from the flow recomposes this function and restarts the effect below, which
    // is keyed on the URI.
    val incomingArchiveUri by pendingArchiveUri.collectAsState()

    // Import an archive handed in from outside and switch to the files module.
    LaunchedEffect(incomingArchiveUri) {
        // A null value means nothing is pending. The module is switched and the settings and
        // editor overlays are closed before the import, so the files screen is what the user sees.
        // The consume callback comes after importFile, so the caller is told only once the import
        // has been started. If the caller then resets the flow to null, the effect runs again and
        // stops at this check.
        val uri = incomingArchiveUri ?: return@LaunchedEffect
        activeModule = "files"
        showSettings = false
        showHomeModuleEditor = false
        filesVm.importFile(ctx, uri)
        onArchiveImportConsumed()
        showSoftToast(scope, snackbarHostState, "正在从外部导入文件…")
    }

    // Looks up the display info of the active module. It is null on the home screen and also when
    // the id matches no entry in APP_MODULES. Only the top bar uses it.
    val module = activeModule?.let { id -> APP_MODULES.firstOrNull { it.id == id } }

    // Overlay states for back handling
    val tradingState by tradingVm.uiState.collectAsState()
    // These flags are read again on every recomposition, and every BackHandler condition and
    // overlay below is built from them.
    val tradingManageOpen = tradingState.manageVisible
    val tradingDetailOpen = tradingState.detailVisible
    val tradingRemarkViewOpen = tradingState.remarkViewVisible
    val tradingRemarkEditOpen = tradingState.remarkEditVisible
    val tradingOverallStrategyViewOpen = tradingState.overallStrategyViewVisible
    val tradingOverallStrategyEditOpen = tradingState.overallStrategyEditVisible
    val tradingSymbolEditOpen = tradingState.symbolEditVisible
    val tradingPriceLogOpen = tradingState.priceLogVisible

    val accountingState by accountingVm.uiState.collectAsState()
    val checkinState by checkinVm.uiState.collectAsState()
    val checkinEditorOpen = checkinState.editorVisible
    val checkinManageOpen = checkinState.manageVisible
    val checkinRewardEditorOpen = checkinState.rewardEditorVisible
    val checkinRewardManageOpen = checkinState.rewardManageVisible
    val checkinRewardHistoryOpen = checkinState.rewardHistoryVisible
    val checkinDetailOpen = checkinState.detailVisible

    val accountingEntryFormOpen = accountingState.entryFormVisible
    val accountingMonthGoalsOpen = accountingState.monthGoalsPageVisible
    val accountingTemplateManageOpen = accountingState.templateManagePageVisible
    val accountingCategoryManageOpen = accountingState.categoryManagePageVisible
    val accountingAutoRuleManageOpen = accountingState.autoRuleManagePageVisible
    val accountingAutoRuleFormOpen = accountingState.autoRuleFormPageVisible
    // Unlike the other flags, this one comes from a ViewModel method rather than a state field. It
    // is re-evaluated on each recomposition, and the non-null result is passed as is to
    // AccountingContactPage.
    val accountingContactOverlay = accountingVm.currentContactOverlay()
    val accountingContactOverlayOpen = accountingContactOverlay != null

    val todoState by todoVm.uiState.collectAsState()
    val todoEditorOpen = todoState.editorVisible

    val changeState by changeVm.uiState.collectAsState()
    val changeDetailOpen = changeState.detailVisible
    val changeEditorOpen = changeState.editorVisible
    val changeTemplatePickerOpen = changeState.templatePickerVisible
    val changeRecordOpen = changeState.recordVisible
    val changeManageOpen = changeState.manageVisible

    val filesState by filesVm.uiState.collectAsState()
    // A library being open counts as browsing (reader), and an open file counts as the detail
    // view. The files back handlers close the file first and only then move up through the
    // library.
    val filesReaderActive = filesState.openLibrary != null
    val filesDetailActive = filesState.openFile != null

    // Handle files exit
    LaunchedEffect(filesState.shouldExitModule) {
        if (filesState.shouldExitModule) {
            activeModule = null
            filesVm.consumeExitModuleRequest()
        }
    }

    // Reload data and close module pages whenever the active module changes.
    LaunchedEffect(activeModule) {
        // Takes a local copy so that every branch below compares the same value.
        val m = activeModule
        if (m == null) {
            // Returning to home – reset everything to a known state so the
            // next module entry starts from scratch and no popup lingers.
            checkinVm.load()
            accountingVm.load()
            todoVm.load()
            changeVm.load()
            tradingVm.closeManage()
            tradingVm.closeRemarkPages()
            tradingVm.closeOverallStrategyPages()
            tradingVm.closeSymbolEdit()
            tradingVm.closeDetail()
            tradingVm.closePriceLog()
            checkinVm.closeManage()
            checkinVm.closeAddChoice()
            checkinVm.closeRewardManage()
            checkinVm.closeRewardHistory()
            accountingVm.closeEntryForm()
            accountingVm.closeMonthGoalsPage()
            accountingVm.closeAllContactPages()
            todoVm.closeEditor()
            changeVm.closeEditor()
            changeVm.closeTemplatePicker()
            changeVm.closeDetail()
            changeVm.closeRecord()
            changeVm.closeManage()
            filesVm.closeFile()
            filesVm.closeLibrary()
        } else if (m == "checkin") {
            checkinVm.load()
        } else {
            // This branch already excludes null and "checkin", so the check only skips the trading
            // closes when trading itself is entered. Switching to "accounting" closes trading
            // pages and checkin popups. Switching to "trading" closes only the checkin popups.
            if (activeModule != "trading") {
                tradingVm.closeManage()
                tradingVm.closeRemarkPages()
                tradingVm.closeOverallStrategyPages()
                tradingVm.closeSymbolEdit()
                tradingVm.closeDetail()
                tradingVm.closePriceLog()
            }
            // Collapse any checkin popups left open from a prior visit,
            // so the user lands on a clean list.
            checkinVm.closeManage()
            checkinVm.closeAddChoice()
            checkinVm.closeRewardManage()
            checkinVm.closeRewardHistory()
        }
    }

    // For every page, its handler's condition lists the overlays that must take back first, so for
    // a given state only the intended handler is enabled. The module editor comes before settings:
    // while the editor is shown, the settings handler is off and back closes the editor.
    BackHandler(enabled = showHomeModuleEditor) { showHomeModuleEditor = false }
    BackHandler(enabled = showSettings && !showHomeModuleEditor) { showSettings = false }

    // Checkin pages
    BackHandler(
        enabled = checkinState.addChoiceVisible && !showSettings && !showHomeModuleEditor,
    ) { checkinVm.closeAddChoice() }
    // With the manage page and the editor both open, the first back closes the editor (as long as
    // detail is not open) and the second closes the manage page. An open add choice sheet is
    // dismissed first in the same way.
    BackHandler(
        enabled = checkinManageOpen && !showSettings && !showHomeModuleEditor &&
            !checkinState.addChoiceVisible && !checkinEditorOpen,
    ) { checkinVm.closeManage() }
    // The reward manage and history pages wait for the reward editor, so the editor is closed
    // before the list under it.
    BackHandler(
        enabled = checkinRewardManageOpen && !showSettings && !showHomeModuleEditor && !checkinRewardEditorOpen,
    ) { checkinVm.closeRewardManage() }
    BackHandler(
        enabled = checkinRewardHistoryOpen && !showSettings && !showHomeModuleEditor && !checkinRewardEditorOpen,
    ) { checkinVm.closeRewardHistory() }
    // The detail page yields only to settings and the module editor. The checkin and reward editor
    // handlers are disabled while detail is open, so with both open, back closes detail first.
    BackHandler(
        enabled = checkinDetailOpen && !showSettings && !showHomeModuleEditor,
    ) { checkinVm.closeDetail() }
    BackHandler(
        enabled = checkinEditorOpen && !showSettings && !showHomeModuleEditor && !checkinDetailOpen,
    ) { checkinVm.closeEditor() }
    BackHandler(
        enabled = checkinRewardEditorOpen && !showSettings && !showHomeModuleEditor && !checkinDetailOpen,
    ) { checkinVm.closeRewardEditor() }

    // Accounting pages
    BackHandler(
        enabled = accountingEntryFormOpen && !showSettings && !showHomeModuleEditor,
    ) { accountingVm.closeEntryForm() }
    // The contact overlay waits only for the entry form. Month goals then waits for both of them.
    BackHandler(
        enabled = accountingContactOverlayOpen && !showSettings && !showHomeModuleEditor && !accountingEntryFormOpen,
    ) { accountingVm.closeContactPage() }
    BackHandler(
        enabled = accountingMonthGoalsOpen && !showSettings && !showHomeModuleEditor &&
            !accountingEntryFormOpen && !accountingContactOverlayOpen,
    ) { accountingVm.closeMonthGoalsPage() }
    // The template and category manage pages block neither each other nor the auto rule pages.
    // Each of them only waits for the entry form, month goals and the contact overlay.
    BackHandler(
        enabled = accountingTemplateManageOpen && !showSettings && !showHomeModuleEditor &&
            !accountingEntryFormOpen && !accountingMonthGoalsOpen && !accountingContactOverlayOpen,
    ) { accountingVm.closeTemplateManagePage() }
    BackHandler(
        enabled = accountingCategoryManageOpen && !showSettings && !showHomeModuleEditor &&
            !accountingEntryFormOpen && !accountingMonthGoalsOpen && !accountingContactOverlayOpen,
    ) { accountingVm.closeCategoryManagePage() }
    // The auto rule form yields only to settings and the module editor. The auto rule manage
    // handler lists it, so back closes the form before the rule list under it.
    BackHandler(
        enabled = accountingAutoRuleFormOpen && !showSettings && !showHomeModuleEditor,
    ) { accountingVm.closeAutoRuleFormPage() }
    // The auto rule manage page is the last accounting page to take back. It stays disabled while
    // any other accounting page is open.
    BackHandler(
        enabled = accountingAutoRuleManageOpen && !showSettings && !showHomeModuleEditor &&
            !accountingEntryFormOpen && !accountingMonthGoalsOpen && !accountingContactOverlayOpen &&
            !accountingTemplateManageOpen && !accountingCategoryManageOpen && !accountingAutoRuleFormOpen,
    ) { accountingVm.closeAutoRuleManagePage() }

    // Todo pages
    BackHandler(
        enabled = todoEditorOpen && !showSettings && !showHomeModuleEditor,
    ) { todoVm.closeEditor() }

    // Change pages
    BackHandler(
        enabled = changeRecordOpen && !showSettings && !showHomeModuleEditor,
    ) { changeVm.closeRecord() }
    BackHandler(
        enabled = changeEditorOpen && !showSettings && !showHomeModuleEditor && !changeRecordOpen,
    ) { changeVm.closeEditor() }
    BackHandler(
        enabled = changeTemplatePickerOpen && !showSettings && !showHomeModuleEditor &&
            !changeEditorOpen && !changeRecordOpen,
    ) { changeVm.closeTemplatePicker() }
    BackHandler(
        enabled = changeDetailOpen && !showSettings && !showHomeModuleEditor &&
            !changeEditorOpen && !changeRecordOpen && !changeTemplatePickerOpen,
    ) { changeVm.closeDetail() }
    BackHandler(
        enabled = changeManageOpen && !showSettings && !showHomeModuleEditor &&
            !changeEditorOpen && !changeRecordOpen && !changeTemplatePickerOpen && !changeDetailOpen,
    ) { changeVm.closeManage() }

    // Trading pages
    BackHandler(
        enabled = tradingPriceLogOpen && !showSettings && !showHomeModuleEditor,
    ) { tradingVm.closePriceLog() }
    BackHandler(
        enabled = tradingSymbolEditOpen && !showSettings && !showHomeModuleEditor,
    ) { tradingVm.closeSymbolEdit() }
    BackHandler(
        enabled = tradingOverallStrategyEditOpen && !showSettings && !showHomeModuleEditor && !tradingSymbolEditOpen,
    ) { tradingVm.closeOverallStrategyEdit() }
    BackHandler(
        enabled = tradingOverallStrategyViewOpen && !showSettings && !showHomeModuleEditor &&
            !tradingOverallStrategyEditOpen && !tradingSymbolEditOpen,
    ) { tradingVm.closeOverallStrategyView() }
    BackHandler(
        enabled = tradingRemarkEditOpen && !showSettings && !showHomeModuleEditor && !tradingSymbolEditOpen,
    ) { tradingVm.closeRemarkEdit() }
    BackHandler(
        enabled = tradingRemarkViewOpen && !showSettings && !showHomeModuleEditor &&
            !tradingRemarkEditOpen && !tradingSymbolEditOpen,
    ) { tradingVm.closeRemarkView() }
    BackHandler(
        enabled = tradingDetailOpen && !showSettings && !showHomeModuleEditor &&
            !tradingRemarkViewOpen && !tradingRemarkEditOpen && !tradingSymbolEditOpen,
    ) { tradingVm.closeDetail() }
    BackHandler(
        enabled = tradingManageOpen && !showSettings && !showHomeModuleEditor &&
            !tradingRemarkViewOpen && !tradingRemarkEditOpen && !tradingOverallStrategyViewOpen &&
            !tradingOverallStrategyEditOpen && !tradingSymbolEditOpen && !tradingDetailOpen && !tradingPriceLogOpen,
    ) { tradingVm.closeManage() }

    // Files pages: close the open file first, then walk up the library.
    BackHandler(
        enabled = activeModule == "files" && filesDetailActive && !showSettings && !showHomeModuleEditor,
    ) { filesVm.closeFile() }
    BackHandler(
        enabled = activeModule == "files" && filesReaderActive && !filesDetailActive &&
            !showSettings && !showHomeModuleEditor,
    ) {
        // The state is read right after navigateUp. If the exit flag is already set, the module is
        // left here. Otherwise the effect keyed on shouldExitModule acts once the flag becomes
        // true, and whichever side sees it first consumes it.
        filesVm.navigateUp()
        if (filesVm.uiState.value.shouldExitModule) {
            activeModule = null
            filesVm.consumeExitModuleRequest()
        }
    }

    // The files module is left by back only once its library and file are closed.
    val filesOverlayOpen = filesReaderActive || filesDetailActive

    // Fallback that sends the user from a module back home. It requires every page flag of every
    // module to be closed, not just those of the active module. On the home screen it is disabled,
    // so back goes to whatever handles it outside this composable.
    BackHandler(
        enabled = activeModule != null && !showSettings && !showHomeModuleEditor &&
            !checkinEditorOpen && !checkinRewardEditorOpen && !checkinRewardManageOpen &&
            !checkinRewardHistoryOpen && !checkinManageOpen && !checkinState.addChoiceVisible &&
            !checkinDetailOpen && !accountingEntryFormOpen && !accountingMonthGoalsOpen &&
            !accountingTemplateManageOpen && !accountingCategoryManageOpen && !accountingAutoRuleManageOpen &&
            !accountingAutoRuleFormOpen && !accountingContactOverlayOpen && !todoEditorOpen &&
            !changeDetailOpen && !changeEditorOpen && !changeRecordOpen && !changeTemplatePickerOpen &&
            !changeManageOpen && !tradingManageOpen && !tradingRemarkViewOpen && !tradingRemarkEditOpen &&
            !tradingOverallStrategyViewOpen && !tradingOverallStrategyEditOpen && !tradingSymbolEditOpen &&
            !tradingDetailOpen && !tradingPriceLogOpen &&
            (activeModule != "files" || !filesOverlayOpen),
    ) { activeModule = null }

    // Children of the Box are drawn in order, later ones on top. The Scaffold comes first, then
    // the module overlays, then settings and the module editor, and the snackbar host last so
    // messages show above any page.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                val current = activeModule
                val accent = if (current != null) AppColors.moduleAccent(current) else AppColors.accent
                val todayName = remember {
                    LocalDate.now().dayOfWeek.getDisplayName(TextStyle.FULL, Locale.CHINA)
                }
                Surface(
                    color = MaterialTheme.colorScheme.surface.copy(alpha = AppColors.topBarSurfaceAlpha),
                    shadowElevation = if (activeModule == null) 0.dp else 2.dp,
                ) {
                    // The top bar gets the page flags and setters so it can react to which overlay
                    // is open and switch module, settings or the editor itself.
                    MainTopBar(
                        filesReading = filesDetailActive,
                        activeModuleInfo = module,
                        activeModule = activeModule,
                        onActiveModuleChange = { activeModule = it },
                        accountingVm = accountingVm,
                        ledgerBarController = ledgerBarController,
                        accountingState = accountingState,
                        checkinVm = checkinVm,
                        checkinPersonBarController = checkinPersonBarController,
                        checkinState = checkinState,
                        filesState = filesState,
                        accent = accent,
                        todayName = todayName,
                        filesVm = filesVm,
                        filesBrowsing = filesReaderActive,
                        accountingMonthGoalsOpen = accountingMonthGoalsOpen,
                        accountingContactOverlayOpen = accountingContactOverlayOpen,
                        todoEditorOpen = todoEditorOpen,
                        changeDetailOpen = changeDetailOpen,
                        changeEditorOpen = changeEditorOpen,
                        changeRecordOpen = changeRecordOpen,
                        changeTemplatePickerOpen = changeTemplatePickerOpen,
                        changeManageOpen = changeManageOpen,
                        tradingManageOpen = tradingManageOpen,
                        tradingRemarkViewOpen = tradingRemarkViewOpen,
                        tradingRemarkEditOpen = tradingRemarkEditOpen,
                        tradingOverallStrategyViewOpen = tradingOverallStrategyViewOpen,
                        tradingOverallStrategyEditOpen = tradingOverallStrategyEditOpen,
                        tradingSymbolEditOpen = tradingSymbolEditOpen,
                        tradingDetailOpen = tradingDetailOpen,
                        tradingPriceLogOpen = tradingPriceLogOpen,
                        showSettings = showSettings,
                        onShowSettingsChange = { showSettings = it },
                        showHomeModuleEditor = showHomeModuleEditor,
                        onShowHomeModuleEditorChange = { showHomeModuleEditor = it },
                        todoVm = todoVm,
                        changeVm = changeVm,
                        tradingVm = tradingVm,
                    )
                }
            },
            snackbarHost = {},
            containerColor = Color.Transparent,
        ) { innerPadding ->
            AppBackground {
                MainModuleContent(
                    padding = innerPadding,
                    activeModule = activeModule,
                    onActiveModuleChange = { activeModule = it },
                    tradingVm = tradingVm,
                    checkinVm = checkinVm,
                    accountingVm = accountingVm,
                    todoVm = todoVm,
                    changeVm = changeVm,
                    showHomeModuleEditor = showHomeModuleEditor,
                    onShowHomeModuleEditorChange = { showHomeModuleEditor = it },
                    scope = scope,
                    snackbarHostState = snackbarHostState,
                    homeLayoutVersion = homeLayoutVersion,
                    onHomeLayoutVersionChange = { homeLayoutVersion = it },
                    checkinPersonBarController = checkinPersonBarController,
                    ledgerBarController = ledgerBarController,
                    filesVm = filesVm,
                    context = ctx,
                )
            }
        }

        // The sheet is shown only while checkin is the active module, even if the ViewModel still
        // reports it as visible elsewhere.
        if (checkinState.addChoiceVisible && activeModule == "checkin") {
            CheckinAddChoiceSheet(
                { checkinVm.closeAddChoice() },
                { checkinVm.openCreateCheckinEditor() },
                { checkinVm.openCreateRewardEditor() },
            )
        }

        // All overlays slide in from the right edge with a fade and leave the same way.
        // AnimatedVisibility keeps the content composed until the exit animation ends.
        AnimatedVisibility(
            visible = checkinManageOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            // The filtered item list is recomputed only when the item list or the active person
            // changes. isNormalItem decides which items the manage page lists.
            val items = remember(checkinState.data?.items, checkinState.activePersonId) {
                checkinVm.personItems().filter { CheckinStats.isNormalItem(it) }
            }
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                CheckinManagePage(items, checkinVm, scope, snackbarHostState)
            }
        }

        AnimatedVisibility(
            visible = checkinRewardManageOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            // Same filter as the manage page. The reward rules are recomputed on their own keys,
            // so editing items does not rebuild them.
            val items = remember(checkinState.data?.items, checkinState.activePersonId) {
                checkinVm.personItems().filter { CheckinStats.isNormalItem(it) }
            }
            val rewardRules = remember(checkinState.data?.rewardRules, checkinState.activePersonId) {
                checkinVm.personRewardRules()
            }
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                CheckinRewardManagePage(rewardRules, items, checkinVm, scope, snackbarHostState)
            }
        }

        AnimatedVisibility(
            visible = checkinRewardHistoryOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            // The history list is recomputed when the reward instances or the active person
            // change.
            val instances = remember(checkinState.data?.rewardInstances, checkinState.activePersonId) {
                checkinVm.historyRewardInstances()
            }
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                CheckinRewardHistoryPage(instances, checkinVm, scope, snackbarHostState)
            }
        }

        AnimatedVisibility(
            visible = checkinDetailOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            // The detail page uses the unfiltered item list for the person. Unlike the manage
            // pages, it does not apply isNormalItem.
            val items = remember(checkinState.data?.items, checkinState.activePersonId) {
                checkinVm.personItems()
            }
            // The matrix is rebuilt when any input it depends on changes: items, logs, the chosen
            // range, the selected item ids or the current date held in state.
            val matrix = remember(
                items,
                checkinState.data?.logs,
                checkinState.detailRange,
                checkinState.detailSelectedItemIds,
                checkinState.nowDate,
            ) {
                checkinVm.detailMatrix()
            }
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                CheckinDetailPage(items, matrix, checkinState, checkinVm)
            }
        }

        AnimatedVisibility(
            visible = checkinEditorOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            // Editor overlays use a transparent surface, so anything under them shows unless the
            // page draws its own background. List and detail overlays use the theme background
            // instead.
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                CheckinEditorPage(checkinState, checkinVm, scope, snackbarHostState)
            }
        }

        AnimatedVisibility(
            visible = checkinRewardEditorOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            // The reward editor gets the same filtered item list as the reward manage page.
            val items = remember(checkinState.data?.items, checkinState.activePersonId) {
                checkinVm.personItems().filter { CheckinStats.isNormalItem(it) }
            }
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                CheckinRewardEditorPage(items, checkinState, checkinVm, scope, snackbarHostState)
            }
        }

        AnimatedVisibility(
            visible = accountingContactOverlayOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            val contacts = remember(accountingState.data?.contacts, accountingState.activeLedgerId) {
                accountingVm.ledgerContacts()
            }
            // This is keyed on the relationship list and the active ledger.
            val relationships = remember(accountingState.data?.contactRelationships, accountingState.activeLedgerId) {
                accountingVm.ledgerContactRelationships()
            }
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                AccountingContactPage(
                    accountingContactOverlay,
                    relationships,
                    contacts,
                    accountingVm,
                    scope,
                    snackbarHostState,
                )
            }
        }

        AnimatedVisibility(
            visible = accountingTemplateManageOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            // Without an active ledger nothing is drawn inside the overlay, even though it counts
            // as visible. The same guard wraps the other ledger-based accounting pages.
            val ledgerId = accountingState.activeLedgerId
            if (ledgerId != null) {
                val templates = remember(accountingState.data?.templates, ledgerId) {
                    accountingVm.ledgerTemplates()
                }
                val categories = remember(accountingState.data?.categories, ledgerId) {
                    accountingVm.ledgerCategories()
                }
                // The currency here is keyed only on the ledger id. The entry form below also keys
                // it on the ledgers list, so there it updates when ledger data changes.
                val currency = remember(ledgerId) { accountingVm.ledgerCurrency() }
                // This holder lives inside the AnimatedVisibility content. That content leaves
                // composition after the exit animation, so the editing id starts again at null
                // each time the page opens.
                val editingTemplateId = remember { mutableStateOf<String?>(null) }
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AccountingTemplateManagePage(
                        categories,
                        templates,
                        currency,
                        accountingVm,
                        scope,
                        snackbarHostState,
                        editingTemplateId,
                    )
                }
            }
        }

        AnimatedVisibility(
            visible = accountingCategoryManageOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            val ledgerId = accountingState.activeLedgerId
            if (ledgerId != null) {
                val categories = remember(accountingState.data?.categories, ledgerId) {
                    accountingVm.ledgerCategories()
                }
                // Derived from the ledger's categories and recomputed only when that list changes.
                // The category page edits only this subset.
                val manageableCategories = remember(categories) {
                    AccountingStats.userManageableCategories(categories)
                }
                val editingCategory = remember { mutableStateOf<AccountingCategory?>(null) }
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AccountingCategoryManagePage(
                        manageableCategories,
                        accountingVm,
                        scope,
                        snackbarHostState,
                        editingCategory,
                    )
                }
            }
        }

        AnimatedVisibility(
            visible = accountingAutoRuleManageOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            val ledgerId = accountingState.activeLedgerId
            if (ledgerId != null) {
                val autoRules = remember(accountingState.data?.autoRules, ledgerId) {
                    accountingVm.ledgerAutoRules()
                }
                val currency = remember(ledgerId) { accountingVm.ledgerCurrency() }
                // Like the editing holders above, the selected rule id is reset whenever the page
                // is closed and opened again.
                val selectedRuleId = remember { mutableStateOf<Long?>(null) }
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AccountingAutoRuleManagePage(
                        autoRules,
                        currency,
                        accountingVm,
                        selectedRuleId,
                        scope,
                        snackbarHostState,
                    )
                }
            }
        }

        AnimatedVisibility(
            visible = accountingAutoRuleFormOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            val ledgerId = accountingState.activeLedgerId
            if (ledgerId != null) {
                val categories = remember(accountingState.data?.categories, ledgerId) {
                    accountingVm.ledgerCategories()
                }
                // Null when the form is creating a new rule, or when the id is not found in the
                // loaded rules. The seed entry is found the same way from the entries list.
                val editingRule = remember(accountingState.autoRuleFormEditingId, accountingState.data?.autoRules) {
                    accountingState.autoRuleFormEditingId?.let { id ->
                        accountingState.data?.autoRules?.firstOrNull { it.id == id }
                    }
                }
                val seedEntry = remember(accountingState.autoRuleFormSeedEntryId, accountingState.data?.entries) {
                    accountingState.autoRuleFormSeedEntryId?.let { id ->
                        accountingState.data?.entries?.firstOrNull { it.id == id }
                    }
                }
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AccountingAutoRuleFormPage(
                        ledgerId,
                        categories,
                        editingRule,
                        seedEntry,
                        accountingVm,
                        accountingState,
                        scope,
                        snackbarHostState,
                    )
                }
            }
        }

        AnimatedVisibility(
            visible = accountingMonthGoalsOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                AccountingMonthGoalsPage(accountingVm, scope, snackbarHostState)
            }
        }

        AnimatedVisibility(
            visible = accountingEntryFormOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            val ledgerId = accountingState.activeLedgerId
            if (ledgerId != null) {
                // These keys use the active ledger id from state rather than the local copy. Both
                // hold the same value inside this block.
                val categories = remember(accountingState.data?.categories, accountingState.activeLedgerId) {
                    accountingVm.ledgerCategories()
                }
                val contacts = remember(accountingState.data?.contacts, accountingState.activeLedgerId) {
                    accountingVm.ledgerContacts()
                }
                val relationships = remember(
                    accountingState.data?.contactRelationships,
                    accountingState.activeLedgerId,
                ) {
                    accountingVm.ledgerContactRelationships()
                }
                val templates = remember(accountingState.data?.templates, accountingState.activeLedgerId) {
                    accountingVm.ledgerTemplates()
                }
                // Keyed on the ledgers list as well, so a currency change on the ledger is picked
                // up while the form is open.
                val currency = remember(accountingState.data?.ledgers, accountingState.activeLedgerId) {
                    accountingVm.ledgerCurrency()
                }
                Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                    AccountingEntryFormPage(
                        ledgerId,
                        categories,
                        contacts,
                        relationships,
                        templates,
                        currency,
                        accountingState,
                        accountingVm,
                        scope,
                        snackbarHostState,
                    )
                }
            }
        }

        AnimatedVisibility(
            visible = todoEditorOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                TodoEditorPage(
                    item = todoState.editorItem,
                    saving = todoState.editorSaving,
                    onDismiss = { todoVm.closeEditor() },
                    onSave = { title, start, end, time, note, noDate ->
                        todoVm.saveItem(title, start, end, time, note, noDate) { msg ->
                            if (msg == null) todoVm.closeEditor() else showSoftToast(scope, snackbarHostState, msg)
                        }
                    },
                    onMessage = { showSoftToast(scope, snackbarHostState, it) },
                )
            }
        }

        AnimatedVisibility(
            visible = changeManageOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                ChangeManagePage(changeState, changeVm, scope, snackbarHostState)
            }
        }

        // Looked up once here and shared by the detail, remark and symbol edit overlays. It is
        // null when trading data is not loaded or no symbol has the selected id.
        val tradingSelectedSymbol = remember(tradingState.data?.symbols, tradingState.selectedSymbolId) {
            tradingState.data?.symbols?.firstOrNull { it.id == tradingState.selectedSymbolId }
        }

        AnimatedVisibility(
            visible = tradingPriceLogOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                TradingPriceLogPage(tradingState, tradingVm)
            }
        }

        AnimatedVisibility(
            visible = tradingManageOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                TradingManagePage(tradingState, tradingVm, scope, snackbarHostState)
            }
        }

        // Visibility also requires a selected symbol. The let guard renders nothing if the symbol
        // becomes null while the exit animation is still running.
        AnimatedVisibility(
            visible = tradingDetailOpen && tradingSelectedSymbol != null,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            tradingSelectedSymbol?.let {
                Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                    // TradingDetailPage does not receive the symbol; the let only decides whether
                    // the page is drawn at all.
                    TradingDetailPage(tradingVm, snackbarHostState)
                }
            }
        }

        AnimatedVisibility(
            visible = tradingOverallStrategyViewOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                TradingOverallStrategyViewPage(tradingState, tradingVm)
            }
        }

        AnimatedVisibility(
            visible = tradingOverallStrategyEditOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                TradingOverallStrategyEditPage(tradingState, tradingVm, scope, snackbarHostState)
            }
        }

        AnimatedVisibility(
            visible = tradingRemarkViewOpen && tradingSelectedSymbol != null,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            // The remark and symbol edit pages do receive the looked-up symbol, so they never see
            // a null one.
            tradingSelectedSymbol?.let { symbol ->
                Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                    TradingRemarkViewPage(symbol, tradingVm)
                }
            }
        }

        AnimatedVisibility(
            visible = tradingRemarkEditOpen && tradingSelectedSymbol != null,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            tradingSelectedSymbol?.let { symbol ->
                Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                    TradingRemarkEditPage(symbol, tradingVm, scope, snackbarHostState)
                }
            }
        }

        AnimatedVisibility(
            visible = tradingSymbolEditOpen && tradingSelectedSymbol != null,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            tradingSelectedSymbol?.let { symbol ->
                Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                    TradingSymbolEditPage(symbol, tradingVm, tradingState, scope, snackbarHostState)
                }
            }
        }

        AnimatedVisibility(
            visible = changeDetailOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                ChangeDetailPage(changeState, changeVm, scope, snackbarHostState)
            }
        }

        AnimatedVisibility(
            visible = changeTemplatePickerOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                ChangeTemplatePickerPage(changeState, changeVm)
            }
        }

        AnimatedVisibility(
            visible = changeEditorOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                ChangeEditorPage(changeState, changeVm, scope, snackbarHostState)
            }
        }

        AnimatedVisibility(
            visible = changeRecordOpen,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                ChangeRecordPage(snackbarHostState, changeState, changeVm, scope)
            }
        }

        // Drawn after every module overlay, so settings covers any module page left open. Its back
        // handler takes priority over theirs.
        AnimatedVisibility(
            visible = showSettings,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                SettingsPage(
                    onThemeModeChange = onThemeModeChange,
                    onLogout = onLogout,
                    showSettings = showSettings,
                    onShowSettingsChange = { showSettings = it },
                    showHomeModuleEditor = showHomeModuleEditor,
                    onShowHomeModuleEditorChange = { showHomeModuleEditor = it },
                    homeLayoutVersion = homeLayoutVersion,
                    onHomeLayoutVersionChange = { homeLayoutVersion = it },
                    scope = scope,
                    snackbarHostState = snackbarHostState,
                    tradingVm = tradingVm,
                    checkinVm = checkinVm,
                    accountingVm = accountingVm,
                    todoVm = todoVm,
                    changeVm = changeVm,
                )
            }
        }

        // Drawn after settings, so the editor opened from settings appears above it. This matches
        // the back handler that closes the editor first.
        AnimatedVisibility(
            visible = showHomeModuleEditor,
            enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
                HomeModuleEditorPage(
                    showHomeModuleEditor = showHomeModuleEditor,
                    onShowHomeModuleEditorChange = { showHomeModuleEditor = it },
                    homeLayoutVersion = homeLayoutVersion,
                    onHomeLayoutVersionChange = { homeLayoutVersion = it },
                )
            }
        }

        // Anchored to the bottom center and lifted above the navigation bar. Because it is the
        // last child of the Box, toasts appear over every overlay.
        SoftSnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding(),
        )
    }
}
