/*
 * Draws the trading module's main screen and its pieces: the summary card, symbol cards in normal
 * or compact form, and the dialog that sets a symbol's recent price. TradingScreen collects the
 * view model's state and keeps screen-local state: the selected group, the open sheet or dialog,
 * and which cards are collapsed. It reads saved preferences through TradingUiStore and hands all
 * of this to SymbolListContent, which builds the list. While no data has loaded, the screen shows
 * a loader or an error with a retry button. The price dialog fetches a quote as it opens and
 * receives the result through handler objects that write into its own state holders.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.TradingOpenManageAction
import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.MarketQuote
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.domain.Formatters
import com.tordabex.app.domain.TradingStats
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticOutlinedButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.LoadingBox
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.PullRefreshContainer
import com.tordabex.app.ui.components.StatCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.components.rememberListEntranceController
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.theme.AppColors

/**
 * The trading module's main screen: the summary card, the group chips, the overall strategy and
 * one card per symbol of the selected group. It loads the data when first shown.
 */
@Composable
fun TradingScreen(viewModel: TradingViewModel, snackbarHostState: SnackbarHostState) {
    val context = LocalContext.current
    // The store is created again only when the context changes.
    val uiStore = remember(context) { TradingUiStore(context) }
    // The State object itself, not just its value, is passed down to the list content.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state = stateDelegate.value
    val scope = rememberCoroutineScope()
    val showMsg: (String) -> Unit = { msg -> showSoftToast(scope, snackbarHostState, msg) }

    // load starts each time this screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    // The selected group starts from the value saved in the store. Remembered without a key, it
    // keeps its in-memory value across recompositions.
    val selectedGroupId = remember { mutableStateOf(uiStore.selectedGroupId()) }
    val showGroupManage = remember { mutableStateOf(false) }
    val priceEditSymbol = remember { mutableStateOf<TradingSymbol?>(null) }
    // The manage page sets the view mode; it is read again when that page closes.
    val compactView = remember(state.manageVisible) { uiStore.listViewMode() } == com.tordabex.app.data.TradingListViewMode.COMPACT
    // A snapshot map, so toggling an entry recomposes the cards that read it.
    val collapsedMap = remember { mutableStateMapOf<String, Boolean>() }
    val data = state.data

    // Whenever the symbol list changes, saved collapsed flags are copied in for ids the map has no
    // entry for yet. An id already in the map keeps its on-screen value. Symbols the store does
    // not mark as collapsed get no entry at all.
    LaunchedEffect(data?.symbols) {
        data?.symbols?.forEach { s ->
            if (!collapsedMap.containsKey(s.id) && uiStore.isCardCollapsed(s.id)) collapsedMap[s.id] = true
        }
    }

    // A loader shows while loading and also before any load has set an error. Only an error with
    // no data shows the message and the 重试 button. The return keeps the list, the sheet and the
    // dialog off screen.
    if (data == null) {
        if (state.loading || state.error == null) {
            LoadingBox()
        } else {
            Column(modifier = Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                EmptyBox(state.error)
                HapticOutlinedButton(onClick = { viewModel.load() }) { Text("重试") }
            }
        }
        return
    }

    // A selected group that no longer exists shows every symbol.
    val groupId = selectedGroupId.value?.takeIf { id -> data.groups.any { it.id == id } }
    // A symbol can sit in several groups, and it shows whenever the selected id is among its
    // groupIds.
    val symbols = if (groupId == null) data.symbols else data.symbols.filter { groupId in it.groupIds }
    val listEntrance = rememberListEntranceController(groupId, compactView)

    // Pulling down reloads the whole module through TradingLoadAction.
    PullRefreshContainer(onRefresh = remember(viewModel) { TradingLoadAction(viewModel) }) {
        // The list gets both the filtered symbols and allSymbols, so the totals cover the whole
        // module whatever group is selected.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = SymbolListContent(
                symbols = symbols,
                allSymbols = data.symbols,
                stateDelegate = stateDelegate,
                viewModel = viewModel,
                showMsg = showMsg,
                groups = data.groups,
                selectedGroupIdDelegate = selectedGroupId,
                uiStore = uiStore,
                showGroupManageDelegate = showGroupManage,
                data = data,
                records = data.records,
                compactView = compactView,
                collapsedMap = collapsedMap,
                batchHighlightId = state.batchSymbolId,
                listEntrance = listEntrance,
                priceEditSymbolDelegate = priceEditSymbol,
            ),
        )
    }

    // The group sheet calls the view model directly for each change and reports through showMsg.
    if (showGroupManage.value) {
        TradingGroupManageSheet(
            groups = data.groups,
            onDismiss = { showGroupManage.value = false },
            onCreate = viewModel::createGroup,
            onUpdate = viewModel::updateGroup,
            onDelete = viewModel::deleteGroup,
            onReorder = viewModel::reorderGroups,
            onMessage = showMsg,
        )
    }

    // Here the callback closes the dialog before showing the message, and the detail page does the
    // same work through a handler object.
    priceEditSymbol.value?.let { symbol ->
        UpdateRecentPriceDialog(
            symbol = symbol,
            onDismiss = { priceEditSymbol.value = null },
            onConfirm = { price -> viewModel.updateRecentPrice(symbol.id, price) { msg -> priceEditSymbol.value = null; showMsg(msg) } },
            onFetchQuote = viewModel::fetchMarketQuote,
        )
    }
}

/**
 * The module's totals over every symbol, the batch price update with its progress, and the ways
 * to the price log and the manage page.
 */
@Composable
fun GroupSummaryCard(
    allSymbols: List<TradingSymbol>,
    stateDelegate: State<TradingUiState>,
    viewModel: TradingViewModel,
    showMsg: (String) -> Unit,
) {
    val state = stateDelegate.value
    val records = state.data?.records.orEmpty()
    // Totals leave out symbols whose value is null. If every symbol is null, the total stays null
    // instead of 0, and Formatters.whole formats it. Values 100, null and 50 give 150.
    val overall = TradingStats.calcOverallStats(allSymbols, records)
    val marketValue = allSymbols.mapNotNull { TradingStats.resolveMarketValue(it, records) }.takeIf { it.isNotEmpty() }?.sum()
    val principal = allSymbols.mapNotNull { TradingStats.calcNetPrincipal(records, it.id) }.takeIf { it.isNotEmpty() }?.sum()
    ModuleCard {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatCard("总市值", Formatters.whole(marketValue), Modifier.weight(1f), accentColor = AppColors.tradingAccent)
            StatCard("总本金", Formatters.whole(principal), Modifier.weight(1f), accentColor = AppColors.tradingAccent)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatCard("总盈亏", Formatters.money(overall.profitAmount), Modifier.weight(1f), AppColors.financialValueColor(overall.profitAmount), AppColors.tradingAccent)
            StatCard("总收益率", Formatters.percent(overall.profitRatio), Modifier.weight(1f), AppColors.financialValueColor(overall.profitRatio), AppColors.tradingAccent)
        }
        if (state.batchUpdating) {
            // Progress is batchCurrent / batchTotal, so 3 of 12 gives 0.25. A total of 0 gives 0
            // instead of dividing by zero.
            val fraction = if (state.batchTotal > 0) state.batchCurrent.toFloat() / state.batchTotal else 0f
            LinearProgressIndicator(progress = BatchProgressFraction(fraction), modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            Text(state.batchProgressText, style = MaterialTheme.typography.bodySmall, color = AppColors.textSecondary)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The button is disabled while a batch runs, so this card cannot start a second one,
            // and its label follows batchUpdating.
            HapticButton(
                onClick = { viewModel.startBatchPriceUpdate(showMsg) },
                enabled = !state.batchUpdating,
                modifier = Modifier.weight(1f),
            ) { BatchPriceUpdateLabel(state.batchUpdating)(this) }
            HapticTextButton(onClick = { viewModel.openPriceLog() }) { Text("更新日志") }
            HapticTextButton(onClick = remember(viewModel) { TradingOpenManageAction(viewModel) }) { Text("管理") }
        }
    }
}

/** A symbol card in the normal view. */
@Composable
fun SymbolListCard(
    symbol: TradingSymbol,
    highlight: Boolean,
    collapsed: Boolean,
    recent: String,
    high: String,
    buy: String,
    sell: String,
    quantity: String,
    marketValue: String,
    principal: String,
    emptyAmount: String,
    profitAmount: String,
    profitAmountColor: Color?,
    profitRatio: String,
    profitRatioColor: Color?,
    onToggle: () -> Unit,
    onTrade: () -> Unit,
    onRecords: () -> Unit,
    onPriceEdit: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // highlight paints a tinted rounded background behind the card. The caller decides which
    // symbol gets it.
    ModuleCard(
        modifier = modifier
            .fillMaxWidth()
            .then(if (highlight) Modifier.background(AppColors.tradingAccent.copy(alpha = 0.12f), RoundedCornerShape(16.dp)) else Modifier),
    ) {
        // Tapping the header calls onToggle. The profit figures stay in the header whether or not
        // the card is collapsed.
        Row(
            modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onToggle),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "${symbol.code} · ${symbol.name}",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(profitAmount, color = profitAmountColor ?: AppColors.textPrimary, fontWeight = FontWeight.SemiBold)
            Text(profitRatio, Modifier.padding(start = 8.dp), color = profitRatioColor ?: AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
        }
        // A collapsed card shows two figures and an expanded one shows eight.
        val fields = if (collapsed) {
            listOf("最近价格" to recent, "持仓市值" to marketValue)
        } else {
            listOf(
                "最近价格" to recent, "历史新高" to high, "买入阈值" to buy, "卖出阈值" to sell,
                "持仓数量" to quantity, "持仓市值" to marketValue, "持仓本金" to principal, "空仓投入" to emptyAmount,
            )
        }
        // Eight figures make four rows of two in the normal view or two rows of four in compact.
        // The two collapsed figures share one row in either view.
        fields.chunked(if (compact) 4 else 2).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth()) {
                row.forEach { (label, value) ->
                    Column(modifier = Modifier.weight(1f).padding(vertical = 2.dp)) {
                        Text(label, style = MaterialTheme.typography.labelSmall, color = AppColors.muted)
                        Text(value, style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
        // The action buttons appear only on an expanded card.
        if (!collapsed) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                HapticTextButton(onClick = onPriceEdit) { Text("改价") }
                HapticTextButton(onClick = onRecords) { Text("记录") }
                HapticTextButton(onClick = onTrade) { Text("交易") }
            }
        }
    }
}

/** A symbol card in the compact view: the same figures, four to a row. */
@Composable
fun SymbolCompactRow(
    symbol: TradingSymbol,
    highlight: Boolean,
    collapsed: Boolean,
    recent: String,
    high: String,
    buy: String,
    sell: String,
    quantity: String,
    marketValue: String,
    principal: String,
    emptyAmount: String,
    profitAmount: String,
    profitAmountColor: Color?,
    profitRatio: String,
    profitRatioColor: Color?,
    onToggle: () -> Unit,
    onTrade: () -> Unit,
    onRecords: () -> Unit,
    onPriceEdit: () -> Unit,
    modifier: Modifier = Modifier,
) = SymbolListCard(
    symbol, highlight, collapsed, recent, high, buy, sell, quantity, marketValue, principal, emptyAmount,
    profitAmount, profitAmountColor, profitRatio, profitRatioColor, onToggle, onTrade, onRecords, onPriceEdit,
    modifier, compact = true,
)

/**
 * The recent price of one symbol, by hand or from the quote service: a quote is fetched when the
 * dialog opens and again on request; the price is saved only when it is above 0.
 */
@Composable
fun UpdateRecentPriceDialog(
    symbol: TradingSymbol,
    onDismiss: () -> Unit,
    onConfirm: (Double) -> Unit,
    onFetchQuote: (String, (Result<MarketQuote>) -> Unit) -> Unit,
) {
    // The state is keyed by symbol.id, so opening the dialog for another symbol resets the text
    // and the flags. The text starts from the stored recent price, or empty when there is none.
    val priceText = remember(symbol.id) { mutableStateOf(symbol.recentPrice?.toString().orEmpty()) }
    // This flag starts true because the effect below fetches at once. The refetch and confirm
    // buttons stay disabled until a result arrives.
    val fetching = remember(symbol.id) { mutableStateOf(true) }
    val fetchFailed = remember(symbol.id) { mutableStateOf(false) }
    val fetchHint = remember(symbol.id) { mutableStateOf("正在获取最新价格…") }
    // One fetch runs per symbol id. Its result handler gets the text, hint, failure and fetching
    // holders to update.
    LaunchedEffect(symbol.id) {
        onFetchQuote(symbol.code, UpdateRecentPriceDialogResultHandler(priceText, fetchHint, fetchFailed, fetching))
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("更新最近价格 · ${symbol.name}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Typing goes through UpdateRecentPriceDialogPriceChange, which writes into
                // priceText. The decimal keyboard only suggests the input; it does not enforce it.
                OutlinedTextField(
                    value = priceText.value,
                    onValueChange = UpdateRecentPriceDialogPriceChange(priceText),
                    label = { Text("最近价格") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The hint shows fetch progress or its outcome, and it turns the error color
                    // when fetchFailed is set.
                    Text(
                        fetchHint.value,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                        color = if (fetchFailed.value) MaterialTheme.colorScheme.error else AppColors.textSecondary,
                    )
                    // A refetch gets every holder, so it can reset the hint and flags and fill the
                    // price again.
                    HapticTextButton(
                        onClick = RecentPriceRefetchAction(onFetchQuote, symbol, fetching, fetchFailed, fetchHint, priceText),
                        enabled = !fetching.value,
                    ) { Text("重新获取") }
                }
            }
        },
        confirmButton = {
            HapticTextButton(onClick = UpdateRecentPriceDialogConfirm(onConfirm, priceText), enabled = !fetching.value) {
                // The confirm label follows fetching, and the button is disabled for as long as a
                // fetch runs.
                UpdateRecentPriceDialogButtonLabel(fetching)(this)
            }
        },
        dismissButton = { HapticTextButton(onClick = onDismiss) { Text("取消") } },
    )
}
