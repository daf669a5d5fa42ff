/*
 * Builds the home page as a grid or list of module cards. HomeScreen starts from the locally saved
 * layout, then on each layoutVersion re-syncs it from the server and fetches which modules exist,
 * are available and what they are named. It also collects the five module view models' UI states.
 * It resolves the visible modules, splits them into rows by the saved column count and hands
 * everything to HomeScreenContent. HomeModuleEntry draws one card, choosing a summary by module id
 * from those states. The small LazyItemScope helpers render the header, error line, empty state
 * and footer items.
 */
package com.tordabex.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.AppRepository
import com.tordabex.app.data.HomeLayoutSync
import com.tordabex.app.data.SettingsStore
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.domain.Formatters
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.change.ChangeViewModel
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.components.rememberListEntranceController
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.todo.TodoViewModel
import com.tordabex.app.ui.trading.TradingViewModel
import java.time.LocalDate
import kotlinx.coroutines.CancellationException

/**
 * The home screen: a card for each visible module of [APP_MODULES], in the saved order, less the
 * hidden ones and those that the server marks unavailable. layoutVersion changes when the module
 * editor saves, which reloads the layout. Load failures are shown through [onSnackbarShow].
 */
@Composable
fun HomeScreen(
    onModuleSelected: (String) -> Unit,
    onDismissEditor: () -> Unit,
    onSnackbarShow: (String) -> Unit,
    layoutVersion: Int,
    tradingViewModel: TradingViewModel,
    checkinViewModel: CheckinViewModel,
    accountingViewModel: AccountingViewModel,
    todoViewModel: TodoViewModel,
    changeViewModel: ChangeViewModel,
    onOpenEditor: () -> Unit = {},
) {
    val context = LocalContext.current
    val settings = remember { SettingsStore(context) }
    // Seeded from local settings so the first frame already has an order; the server-synced layout
    // replaces it once the layoutVersion effect runs.
    var layout by remember { mutableStateOf(settings.getHomeModuleLayout()) }
    // Empty until the first successful fetch; after a failed fetch it keeps whatever the last
    // successful one produced.
    var moduleAccess by remember { mutableStateOf(emptyMap<String, Boolean>()) }
    var moduleNames by remember { mutableStateOf(emptyMap<String, String>()) }
    // An empty string means no error; the content derives hasConnectionIssue from isNotBlank, so
    // clearing this hides the error state.
    var errorMessage by remember { mutableStateOf("") }

    // Keyed on Unit, this runs when HomeScreen enters composition. The null check skips the load
    // when trading data is already held.
    LaunchedEffect(Unit) {
        // The home card shows trading's totals, so trading loads once here; returning home
        // reloads the other modules (MainAppContent's activeModule effect).
        if (tradingViewModel.uiState.value.data == null) tradingViewModel.load()
    }
    // A new layoutVersion cancels a sync still in progress and starts over, so only the latest
    // edit's layout is applied.
    LaunchedEffect(layoutVersion) {
        // This call sits outside the try, so only the module fetch below feeds errorMessage and
        // the snackbar.
        layout = HomeLayoutSync.syncFromServer(context)
        try {
            val modules = AppRepository(context).appModules()
            moduleAccess = modules.associate { it.id to it.available }
            moduleNames = modules.mapNotNull { m -> m.name?.takeIf { it.isNotBlank() }?.let { m.id to it } }.toMap()
            // Clears an earlier failure once a fetch succeeds, so the error line and connection
            // flag go away.
            errorMessage = ""
        } catch (e: CancellationException) {
            // Rethrown so that cancellation from a layoutVersion change or leaving the screen is
            // not reported as a load failure.
            throw e
        } catch (e: Exception) {
            // Falls back to a fixed message when the exception has no message; the same text goes
            // to the screen and the snackbar.
            errorMessage = e.message ?: "无法连接服务器"
            onSnackbarShow(errorMessage)
        }
    }

    // Each collectAsState makes HomeScreen recompose when that module's state changes; the State
    // objects are also passed down as they are.
    val tradingState = tradingViewModel.uiState.collectAsState()
    val checkinState = checkinViewModel.uiState.collectAsState()
    val accountingState = accountingViewModel.uiState.collectAsState()
    val todoState = todoViewModel.uiState.collectAsState()
    val changeState = changeViewModel.uiState.collectAsState()

    val visibleModules = resolveHomeModules(layout, moduleAccess, moduleNames)
    // Read on every recomposition. coerceAtLeast(1) keeps chunked below from getting a size of 0
    // or less, which it rejects; a stored 0 becomes a single-column list.
    val columns = settings.getHomeModuleColumns().coerceAtLeast(1)
    // With more than one column, cards drop their description line (see HomeModuleEntry).
    val gridMode = columns > 1
    // Sized by the visible module count so the entrance animation covers each card.
    val listEntrance = rememberListEntranceController(visibleModules.size)
    val accountingData = accountingState.value.data

    // moduleRows example: five visible modules with columns = 2 gives rows [a, b], [c, d], [e].
    // Each *Failed flag is true only when there is an error and no data, so cached data with a
    // later error still shows the data.
    HomeScreenContent(
        density = LocalHomeDensity.current,
        hasConnectionIssue = errorMessage.isNotBlank(),
        moduleRows = visibleModules.chunked(columns),
        visibleModules = visibleModules,
        onOpenHomeModuleEditor = onOpenEditor,
        errorMessage = errorMessage,
        listEntrance = listEntrance,
        gridMode = gridMode,
        tradingFailed = tradingState.value.error != null && tradingState.value.data == null,
        tradingStats = tradingViewModel.overallStats(),
        checkinFailed = checkinState.value.error != null && checkinState.value.data == null,
        moduleCheckinItems = checkinViewModel.homeModuleTodayItems(),
        checkinOverview = checkinViewModel.homeOverview(),
        accountingFailed = accountingState.value.error != null && accountingData == null,
        recentAccountingEntries = accountingViewModel.homeTodayEntries(),
        accountingCategories = accountingData?.categories.orEmpty(),
        accountingCurrency = accountingViewModel.ledgerCurrency(),
        todoFailed = todoState.value.error != null && todoState.value.data == null,
        moduleTodoItems = todoViewModel.homeRecentItems(),
        changeFailed = changeState.value.error != null && changeState.value.data == null,
        changePreview = changeViewModel.homePreview(),
        onSelect = { onDismissEditor(); onModuleSelected(it) },
        tradingState = tradingState,
        checkinState = checkinState,
        accountingState = accountingState,
        accountingViewModel = accountingViewModel,
        todoState = todoState,
        todoViewModel = todoViewModel,
        changeState = changeState,
    )
}

/**
 * The title takes weight 1f, which pushes the editor button to the row's end.
 */
@Composable
internal fun LazyItemScope.ModulesHeaderContent(onOpenHomeModuleEditor: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "我的应用",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = AppColors.textPrimary,
        )
        HapticIconButton(onClick = onOpenHomeModuleEditor) {
            Icon(Icons.Filled.Tune, contentDescription = "首页模块设置")
        }
    }
}

@Composable
internal fun LazyItemScope.ErrorContent(errorMessage: String) {
    Text(errorMessage, color = AppColors.danger, style = MaterialTheme.typography.bodySmall)
}

@Composable
internal fun LazyItemScope.ModulesEmptyContent(onOpenHomeModuleEditor: () -> Unit) {
    // Content is called with the HomeModuleEditorCard as receiver, inside this item's
    // LazyItemScope.
    with(HomeModuleEditorCard(onOpenHomeModuleEditor)) { Content() }
}

@Composable
internal fun LazyItemScope.FooterContent(density: HomeDensity) {
    with(HomeFooterText(density)) { Content() }
}

/** One module's card: its name and a summary of its data from the module's view model. */
@Composable
internal fun HomeModuleEntry(
    module: AppModule,
    gridMode: Boolean,
    tradingLoading: Boolean,
    tradingFailed: Boolean,
    tradingAmount: String,
    tradingAmountColor: Color?,
    tradingRatio: String,
    tradingRatioColor: Color?,
    checkinLoading: Boolean,
    checkinFailed: Boolean,
    moduleCheckinItems: List<Any>,
    checkinLogs: List<CheckinLog>,
    checkinNowDate: LocalDate,
    checkinNowTime: Any?,
    checkinTodayStatus: String,
    accountingLoading: Boolean,
    accountingFailed: Boolean,
    recentAccountingEntries: List<Any>,
    accountingCategories: List<Any>,
    accountingCurrency: String,
    onRetryAccounting: () -> Unit,
    todoLoading: Boolean,
    todoFailed: Boolean,
    moduleTodoItems: List<Any>,
    todoNowDate: LocalDate,
    onRetryTodo: () -> Unit,
    changeLoading: Boolean,
    changeFailed: Boolean,
    changePreview: List<Any>,
    onSelect: (AppModule) -> Unit,
) {
    // Spacing and icon size come from the HomeDensity in composition, not from parameters.
    val density = LocalHomeDensity.current
    val accent = AppColors.moduleAccent(module.id)
    val muted = AppColors.muted
    ModuleCard(modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = { onSelect(module) })) {
        Column(verticalArrangement = Arrangement.spacedBy(density.cardInnerSpacing)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(module.icon, contentDescription = null, tint = accent, modifier = Modifier.size(density.iconGlyphSize))
                Text(module.label, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            }
            // The description only shows in list mode; grid cards show the icon, label and summary
            // only.
            if (!gridMode) Text(module.description, style = MaterialTheme.typography.bodySmall, color = muted)
            // Local helper so each summary line is one line long and ellipsized, with a default
            // color.
            @Composable
            fun line(text: String, color: Color = AppColors.textPrimary) =
                Text(text, color = color, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Within each branch the checks run in order: loading, then failed, then empty, then
            // the items. A card that is loading never shows its failure. Ids without a branch draw
            // only the header.
            when (module.id) {
                "trading" -> when {
                    tradingLoading -> line("加载中…", muted)
                    tradingFailed -> line("加载失败", AppColors.danger)
                    else -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(tradingAmount, color = tradingAmountColor ?: AppColors.textPrimary, fontWeight = FontWeight.SemiBold)
                        Text(tradingRatio, color = tradingRatioColor ?: AppColors.textPrimary)
                    }
                }
                "checkin" -> when {
                    checkinLoading -> line("加载中…", muted)
                    checkinFailed -> line("加载失败", AppColors.danger)
                    // With no items, the caller's checkinTodayStatus text is shown muted.
                    moduleCheckinItems.isEmpty() -> line(checkinTodayStatus, muted)
                    else -> moduleCheckinItems.filterIsInstance<CheckinItem>().forEach { line("○ " + it.name) }
                }
                "accounting" -> when {
                    accountingLoading -> line("加载中…", muted)
                    accountingFailed -> HapticTextButton(onClick = onRetryAccounting) { Text("加载失败，重试") }
                    recentAccountingEntries.isEmpty() -> line("今天还没有记账", muted)
                    else -> {
                        // Category id to name lookup, built once per recomposition of this branch.
                        val names = accountingCategories.filterIsInstance<AccountingCategory>().associate { it.id to it.name }
                        recentAccountingEntries.filterIsInstance<AccountingEntry>().forEach { e ->
                            val sign = if (e.entryType == "income") "+" else "-"
                            // The label is the category name, else the note, else a fixed text. An
                            // expense with a known categoryId shows that name, two spaces, "-",
                            // Formatters.price of the amount, then the ledger currency.
                            line("${names[e.categoryId] ?: e.note ?: "未分类"}  $sign${Formatters.price(e.amount)} $accountingCurrency")
                        }
                    }
                }
                "todo" -> when {
                    todoLoading -> line("加载中…", muted)
                    todoFailed -> HapticTextButton(onClick = onRetryTodo) { Text("加载失败，重试") }
                    moduleTodoItems.isEmpty() -> line("没有未完成的待办", muted)
                    else -> moduleTodoItems.filterIsInstance<TodoItem>().forEach { line("○ " + it.title) }
                }
                "change" -> when {
                    changeLoading -> line("加载中…", muted)
                    changeFailed -> line("加载失败", AppColors.danger)
                    changePreview.isEmpty() -> line("还没有记录", muted)
                    else -> changePreview.filterIsInstance<ChangeTrack>().forEach { line(it.name) }
                }
                else -> Unit
            }
        }
    }
}
