package com.tordabex.app

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Savings
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.VpnKey
import androidx.compose.material.icons.rounded.Window
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.accounting.AccountingLedgerBarController
import com.tordabex.app.ui.accounting.AccountingUiState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinPersonBarController
import com.tordabex.app.ui.checkin.CheckinUiState
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.filemanager.FilesUiState
import com.tordabex.app.ui.filemanager.FilesViewModel
import com.tordabex.app.ui.home.AppModule
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel

/**
 * 顶栏内容，标题与导航图标拆为子组件（MainAppContentLambda / ActiveModuleButton）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopAppBarContent(
    filesReading: Boolean,
    activeModuleInfo: AppModule?,
    activeModuleState: MutableState<String?>,
    accountingViewModel: AccountingViewModel,
    ledgerBarController: AccountingLedgerBarController,
    accountingUiState: State<AccountingUiState>,
    checkinViewModel: CheckinViewModel,
    checkinPersonBarController: CheckinPersonBarController,
    checkinUiState: State<CheckinUiState>,
    filesUiState: State<FilesUiState>,
    moduleAccent: Color,
    homeWeekday: String,
    filesViewModel: FilesViewModel,
    filesBrowsing: Boolean,
    accountingMonthGoalsOpen: Boolean,
    accountingContactOverlayOpen: Boolean,
    todoEditorOpen: Boolean,
    changeDetailOpen: Boolean,
    changeEditorOpen: Boolean,
    changeRecordOpen: Boolean,
    changeTemplatePickerOpen: Boolean,
    changeManageOpen: Boolean,
    tradingManageOpen: Boolean,
    tradingRemarkViewOpen: Boolean,
    tradingRemarkEditOpen: Boolean,
    tradingOverallStrategyViewOpen: Boolean,
    tradingOverallStrategyEditOpen: Boolean,
    tradingSymbolEditOpen: Boolean,
    tradingDetailOpen: Boolean,
    tradingPriceLogOpen: Boolean,
    showSettingsState: MutableState<Boolean>,
    showHomeModuleEditorState: MutableState<Boolean>,
    todoViewModel: TodoViewModel,
    changeViewModel: ChangeViewModel,
    tradingViewModel: TradingViewModel,
) {
    // Delegation reads activeModuleState.value on each access, so reads in the actions slot
    // subscribe to it and the bar recomposes when the module changes. It is a val because nothing
    // here assigns the module.
    val activeModule by activeModuleState
    // This is the only var delegate: assigning showSettings writes showSettingsState.value, which
    // is how the home settings button reaches the caller's state.
    var showSettings by showSettingsState
    val showHomeModuleEditor by showHomeModuleEditorState
    // Read only for the ledger check that decides whether the savings-goal button appears.
    val accountingState by accountingUiState
    val checkinState by checkinUiState
    // Only currentDir is used, as the last condition of the go-up button.
    val filesState by filesUiState

    // The container is transparent, so what is drawn behind the bar shows through. Content
    // defaults to onBackground, but every action Icon passes its own primary tint, which overrides
    // actionIconContentColor.
    TopAppBar(
        title = {
            MainAppContentLambda(
                filesReading,
                activeModuleInfo,
                activeModuleState,
                accountingViewModel,
                ledgerBarController,
                accountingUiState,
                checkinViewModel,
                checkinPersonBarController,
                checkinUiState,
                filesUiState,
                moduleAccent,
                homeWeekday,
            )()
        },
        navigationIcon = {
            ActiveModuleButton(
                activeModuleState = activeModuleState,
                filesReading = filesReading,
                filesViewModel = filesViewModel,
                filesBrowsing = filesBrowsing,
            )()
        },
        actions = {
            // 首页显示设置按钮（全局入口）
            if (activeModule == null && !showSettings && !showHomeModuleEditor) {
                // Shown only on the home screen with neither settings nor the home module editor
                // open. Every other block requires a non-null module id, so this button never
                // shares the bar with them. remember keeps one click lambda across recompositions.
                // Setting showSettings to true also makes this condition false, which hides the
                // button while settings are open.
                HapticIconButton(onClick = remember { { showSettings = true } }) {
                    // Every action in this bar uses the same 24 dp primary-tinted icon;
                    // contentDescription carries the accessibility label.
                    Icon(
                        Icons.Rounded.Settings,
                        contentDescription = "设置",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
            // 文件管理：浏览子目录时显示返回上级按钮
            if (activeModule == "files" && filesBrowsing && !filesReading && filesState.currentDir.isNotBlank()) {
                // All four conditions must hold: the files module is active, the user is browsing
                // rather than reading, and currentDir is not blank. For example, a currentDir of
                // "" or "   " hides the button, so navigateUp is offered only from a non-blank
                // directory.
                HapticIconButton(
                    onClick = { filesViewModel.navigateUp() }
                ) {
                    Icon(
                        Icons.Rounded.ArrowBack,
                        contentDescription = "返回上级",
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
            // 签到模块：新增签到/查看窗口/钥匙按钮
            if (activeModule == "checkin") {
                // Checkin has three actions and no open-flag checks, so they stay visible whatever
                // checkin panel is showing. From left to right they call openAddChoice, openManage
                // and openRewardManage.
                HapticIconButton(onClick = {
                    checkinViewModel.openAddChoice()
                }) {
                    Icon(Icons.Rounded.Add, contentDescription = "签到", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(24.dp))
                }
                HapticIconButton(onClick = {
                    checkinViewModel.openManage()
                }) {
                    Icon(Icons.Rounded.Window, contentDescription = "查看窗口", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(24.dp))
                }
                HapticIconButton(onClick = {
                    checkinViewModel.openRewardManage()
                }) {
                    Icon(Icons.Rounded.VpnKey, contentDescription = "钥匙", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(24.dp))
                }
            }
            // 快速记账：有账本时显示储蓄目标按钮
            if (activeModule == "accounting" && !accountingMonthGoalsOpen && !accountingContactOverlayOpen) {
                // Reached only while neither the month goals page nor the contact overlay is open.
                // The null-safe chain is compared with true, so null data or null ledgers yields
                // null, and null == true is false. An empty list is also false, so the button
                // needs at least one ledger.
                val hasLedgers = accountingState.data?.ledgers?.isNotEmpty() == true
                if (hasLedgers) {
                    // While accountingMonthGoalsOpen is true, the outer check keeps this button
                    // hidden.
                    HapticIconButton(onClick = {
                        accountingViewModel.openMonthGoalsPage()
                    }) {
                        Icon(Icons.Rounded.Savings, contentDescription = "储蓄目标", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(24.dp))
                    }
                }
            }
            if (activeModule == "todo" && !todoEditorOpen) {
                HapticIconButton(onClick = { todoViewModel.openCreate() }) {
                    Icon(Icons.Rounded.Add, contentDescription = "新增", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(24.dp))
                }
            }
            if (activeModule == "change" && !changeDetailOpen && !changeEditorOpen && !changeRecordOpen && !changeTemplatePickerOpen && !changeManageOpen) {
                // All five change flags must be false. Any one of detail, editor, record, template
                // picker or manage being open hides the button; changeRecordOpen alone is enough.
                HapticIconButton(onClick = {
                    changeViewModel.openCreateTrack()
                }) {
                    Icon(Icons.Rounded.Add, contentDescription = "新增", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(24.dp))
                }
            }
            if (activeModule == "trading" && !tradingManageOpen && !tradingRemarkViewOpen && !tradingRemarkEditOpen && !tradingOverallStrategyViewOpen && !tradingOverallStrategyEditOpen && !tradingSymbolEditOpen && !tradingDetailOpen && !tradingPriceLogOpen) {
                // Trading follows the same rule with eight flags. A single true flag, such as
                // tradingPriceLogOpen, hides the openCreateEditor button.
                HapticIconButton(onClick = {
                    tradingViewModel.openCreateEditor()
                }) {
                    Icon(Icons.Rounded.Add, contentDescription = "新增", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(24.dp))
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent, navigationIconContentColor = MaterialTheme.colorScheme.onBackground, titleContentColor = MaterialTheme.colorScheme.onBackground, actionIconContentColor = MaterialTheme.colorScheme.onBackground)
    )
}

/** The main frame's top bar: the state that MainAppContent holds, handed to [TopAppBarContent]. */
@Composable
internal fun MainTopBar(
    filesReading: Boolean,
    activeModuleInfo: AppModule?,
    activeModule: String?,
    onActiveModuleChange: (String?) -> Unit,
    accountingVm: AccountingViewModel,
    ledgerBarController: AccountingLedgerBarController,
    accountingState: AccountingUiState,
    checkinVm: CheckinViewModel,
    checkinPersonBarController: CheckinPersonBarController,
    checkinState: CheckinUiState,
    filesState: FilesUiState,
    accent: Color,
    todayName: String,
    filesVm: FilesViewModel,
    filesBrowsing: Boolean,
    accountingMonthGoalsOpen: Boolean,
    accountingContactOverlayOpen: Boolean,
    todoEditorOpen: Boolean,
    changeDetailOpen: Boolean,
    changeEditorOpen: Boolean,
    changeRecordOpen: Boolean,
    changeTemplatePickerOpen: Boolean,
    changeManageOpen: Boolean,
    tradingManageOpen: Boolean,
    tradingRemarkViewOpen: Boolean,
    tradingRemarkEditOpen: Boolean,
    tradingOverallStrategyViewOpen: Boolean,
    tradingOverallStrategyEditOpen: Boolean,
    tradingSymbolEditOpen: Boolean,
    tradingDetailOpen: Boolean,
    tradingPriceLogOpen: Boolean,
    showSettings: Boolean,
    onShowSettingsChange: (Boolean) -> Unit,
    showHomeModuleEditor: Boolean,
    onShowHomeModuleEditorChange: (Boolean) -> Unit,
    todoVm: TodoViewModel,
    changeVm: ChangeViewModel,
    tradingVm: TradingViewModel,
) {
    // Each State argument comes from rememberUpdatedState, which keeps one remembered State per
    // call site and sets its value to the newest argument on every recomposition. The three
    // MutableState arguments are ForwardingState objects built from a value and its change
    // callback. Arguments are positional, so their order must match TopAppBarContent's parameter
    // list exactly. Many adjacent ones are Booleans, and the compiler cannot catch two of them
    // swapped.
    TopAppBarContent(
        filesReading, activeModuleInfo, ForwardingState(activeModule, onActiveModuleChange), accountingVm,
        ledgerBarController, rememberUpdatedState(accountingState), checkinVm, checkinPersonBarController,
        rememberUpdatedState(checkinState), rememberUpdatedState(filesState), accent, todayName, filesVm, filesBrowsing,
        accountingMonthGoalsOpen, accountingContactOverlayOpen, todoEditorOpen, changeDetailOpen, changeEditorOpen,
        changeRecordOpen, changeTemplatePickerOpen, changeManageOpen, tradingManageOpen, tradingRemarkViewOpen,
        tradingRemarkEditOpen, tradingOverallStrategyViewOpen, tradingOverallStrategyEditOpen, tradingSymbolEditOpen,
        tradingDetailOpen, tradingPriceLogOpen, ForwardingState(showSettings, onShowSettingsChange),
        ForwardingState(showHomeModuleEditor, onShowHomeModuleEditorChange), todoVm, changeVm, tradingVm,
    )
}
