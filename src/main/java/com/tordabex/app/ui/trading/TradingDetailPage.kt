/*
 * Draws the page of one trading symbol, plus the metrics card, the empty-list placeholder and the
 * row for a single trade record that the page is built from. TradingDetailPage reads the view
 * model's UI state and picks the symbol whose id equals the selected id. It narrows the shared
 * record list to that symbol and hands it to the pull-refresh content. Each sheet and dialog is
 * driven by its own local state holder, which the rows of that content receive so they can open
 * it. Every view-model call from a sheet gets a handler built from showMsg and that sheet's
 * holder, and the view model reports its result through that handler.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.domain.Formatters
import com.tordabex.app.domain.TradingLabels
import com.tordabex.app.domain.TradingStats
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.PullRefreshContainer
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.components.rememberListEntranceController
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.theme.AppColors
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The selected symbol: its metrics, its strategy remark and its trade records, newest first, with
 * the sheets that add, edit, sell and delete them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TradingDetailPage(viewModel: TradingViewModel, snackbarHostState: SnackbarHostState) {
    // collectAsState subscribes to uiState, so every new emission recomposes the page.
    val state by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    val showMsg: (String) -> Unit = { msg -> showSoftToast(scope, snackbarHostState, msg) }
    // If data has not loaded, or no symbol has the selected id, the page returns early and draws
    // nothing: no scaffold, no sheets and no dialogs.
    val data = state.data ?: return
    val selected = data.symbols.firstOrNull { it.id == state.selectedSymbolId } ?: return
    // The list gets only this symbol's records, ordered by TradedAtDescendingComparator, while
    // calcSymbolStats is passed the symbol together with the unfiltered record list.
    val records = data.records.filter { it.symbolId == selected.id }.sortedWith(TradedAtDescendingComparator())
    val symbolStats = TradingStats.calcSymbolStats(selected, data.records)

    // These holders are remembered without keys, so they survive recomposition. showUpdatePrice
    // and showAddRecord are flags. The three record holders open their sheet when they hold a
    // record, and that record is the one the sheet acts on; setting a holder back to null closes
    // its sheet.
    val showUpdatePrice = remember { mutableStateOf(false) }
    val showAddRecord = remember { mutableStateOf(false) }
    val showRecordForm = remember { mutableStateOf<TradeRecord?>(null) }
    val sellActionRecord = remember { mutableStateOf<TradeRecord?>(null) }
    val deleteRecord = remember { mutableStateOf<TradeRecord?>(null) }
    val listEntrance = rememberListEntranceController(selected.id)

    // The effect reruns whenever recordFormRequested changes. When the flag is true, it opens the
    // add sheet and then hands the request back through consumeRecordFormRequest.
    LaunchedEffect(state.recordFormRequested) {
        if (state.recordFormRequested) {
            showAddRecord.value = true
            viewModel.consumeRecordFormRequest()
        }
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { TradingSymbolTitle(selected)() },
                navigationIcon = { TradingSymbolBackButton { viewModel.closeDetail() }() },
                actions = { HapticTextButton(onClick = remember(viewModel) { OpenSymbolEditAction(viewModel) }) { Text("编辑") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)),
            )
        },
    ) { padding ->
        PullRefreshContainer(
            onRefresh = remember(viewModel) { TradingLoadAction(viewModel) },
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            // This call builds the content as a function and then invokes it with this, the
            // receiver of the pull-refresh content lambda. It gets the filtered records and every
            // sheet holder, so its rows can open the sheets drawn below.
            TradingSymbolDetailPullRefreshContent(
                records, data, selected, state.symbolForm, symbolStats, showUpdatePrice, viewModel,
                showAddRecord, listEntrance, showRecordForm, sellActionRecord, deleteRecord,
            )(this)
        }
    }

    // The sheets come after the Scaffold, so they draw over the page. Each one is guarded only by
    // its own holder, so nothing here stops two of them from being open at once.
    if (showAddRecord.value) {
        // record = null puts the sheet in create mode. onUpdate is a no-op here, and the edit
        // sheet below does the reverse with onCreate.
        TradeRecordSheet(
            symbolId = selected.id,
            buyReasons = data.buyReasons,
            sellReasons = data.sellReasons,
            record = null,
            onDismiss = { showAddRecord.value = false },
            onCreate = { req -> viewModel.createRecord(req, AddRecordMessageHandler(showMsg, showAddRecord)) },
            onUpdate = UpdateRecordNoOp,
        )
    }
    // The edit sheet reuses the same form with the chosen record. Only onUpdate does anything, and
    // it passes the record id through to updateRecord.
    showRecordForm.value?.let { record ->
        TradeRecordSheet(
            symbolId = selected.id,
            buyReasons = data.buyReasons,
            sellReasons = data.sellReasons,
            record = record,
            onDismiss = { showRecordForm.value = null },
            onCreate = NoOpTradeRecordRequestHandler,
            onUpdate = { id, req -> viewModel.updateRecord(id, req, ClearRecordFormOnMessage(showMsg, showRecordForm)) },
        )
    }
    // The sell sheet is keyed by the buy record's id. onSave stores or replaces that record's sell
    // through upsertSellAction, and onClear removes it through clearSellAction.
    sellActionRecord.value?.let { record ->
        SellActionSheet(
            buyRecord = record,
            onDismiss = { sellActionRecord.value = null },
            onSave = { req -> viewModel.upsertSellAction(record.id, req, ClearSellActionOnMessage(showMsg, sellActionRecord)) },
            onClear = { viewModel.clearSellAction(record.id, ClearSellActionOnMessageSecond(showMsg, sellActionRecord)) },
        )
    }
    // Dismissing the dialog and pressing 取消 both go through ClearDeleteRecord; only the confirm
    // button runs DeleteRecordAction. A side with no label gives an empty string in the question.
    deleteRecord.value?.let { record ->
        AlertDialog(
            onDismissRequest = ClearDeleteRecord(deleteRecord),
            title = { Text("删除交易记录") },
            text = { Text("确定删除这条${TradingLabels.sideLabels[record.side] ?: ""}记录吗？") },
            confirmButton = {
                HapticTextButton(onClick = DeleteRecordAction(viewModel, record, showMsg, deleteRecord)) {
                    Text("删除", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { HapticTextButton(onClick = ClearDeleteRecord(deleteRecord)) { Text("取消") } },
        )
    }
    // The price dialog is passed the view model's fetchMarketQuote by reference, so its quote
    // lookups go through the view model.
    if (showUpdatePrice.value) {
        UpdateRecentPriceDialog(
            symbol = selected,
            onDismiss = { showUpdatePrice.value = false },
            onConfirm = { price -> viewModel.updateRecentPrice(selected.id, price, HideUpdatePriceOnMessage(showMsg, showUpdatePrice)) },
            onFetchQuote = viewModel::fetchMarketQuote,
        )
    }
}

/** The detail page's figures of one symbol. */
@Composable
fun SymbolMetricsCard(
    recentPriceText: String,
    historicalHighPriceText: String,
    buyThresholdText: String,
    sellThresholdText: String,
    netQuantityText: String,
    marketValueText: String,
    netPrincipalText: String,
    avgBuyPriceText: String,
    emptyPositionAmountText: String,
    profitAmountText: String,
    profitAmountColor: Color?,
    profitRatioText: String,
    profitRatioColor: Color?,
    onUpdatePrice: () -> Unit,
    onOpenRemark: () -> Unit,
) {
    // A cell with a null color falls back to textPrimary when drawn; only the two profit cells
    // pass a color of their own.
    ModuleCard {
        val cells = listOf(
            Triple("最近价格", recentPriceText, null), Triple("历史新高", historicalHighPriceText, null),
            Triple("买入阈值", buyThresholdText, null), Triple("卖出阈值", sellThresholdText, null),
            Triple("持仓数量", netQuantityText, null), Triple("持仓市值", marketValueText, null),
            Triple("持仓本金", netPrincipalText, null), Triple("剩余买入均价", avgBuyPriceText, null),
            Triple("空仓投入", emptyPositionAmountText, null), Triple("浮动盈亏", profitAmountText, profitAmountColor),
            Triple("盈亏比", profitRatioText, profitRatioColor),
        )
        // chunked(2) splits the eleven cells into six rows, and the last row holds only 盈亏比.
        cells.chunked(2).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth()) {
                row.forEach { (label, value, color) ->
                    Column(modifier = Modifier.weight(1f).padding(vertical = 3.dp)) {
                        Text(label, style = MaterialTheme.typography.labelSmall, color = AppColors.muted)
                        Text(value, fontWeight = FontWeight.SemiBold, color = color ?: AppColors.textPrimary)
                    }
                }
                // A row with a single cell gets an empty weighted column, so the lone cell keeps
                // half the width instead of stretching across the row.
                if (row.size == 1) Column(modifier = Modifier.weight(1f)) {}
            }
        }
        // The action buttons are right-aligned below the grid: 策略备注 calls onOpenRemark and 更新价格
        // calls onUpdatePrice.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            HapticTextButton(onClick = onOpenRemark) { Text("策略备注") }
            HapticTextButton(onClick = onUpdatePrice) { Text("更新价格") }
        }
    }
}

@Composable
fun EmptyRecordItem() {
    EmptyBox("暂无交易记录")
}

private val recordTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/**
 * Parses the value as an ISO-8601 instant, moves it into the device's current time zone and
 * formats it to the minute. If parsing fails, the first 16 characters of the raw text are shown,
 * and a shorter text is shown whole.
 */
private fun formatTradedAt(value: String): String =
    runCatching { Instant.parse(value).atZone(ZoneId.systemDefault()).format(recordTimeFormat) }.getOrElse { value.take(16) }

/** One trade record; a buy shows its P&L against the current price and its sell. */
@Composable
fun TradeRecordRow(
    record: TradeRecord,
    currentPrice: Double?,
    onClick: () -> Unit,
    onSell: (() -> Unit)?,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // calcBuyRecordPnl may return null, and the P&L line below is then left out.
    val pnl = TradingStats.calcBuyRecordPnl(record, currentPrice)
    ModuleCard(modifier = modifier.fillMaxWidth()) {
        // Only this column is clickable. The button row sits outside it, so pressing 卖出 or 删除 does
        // not also fire onClick.
        Column(modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onClick)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An unknown side shows its raw value. The color is tradingAccent only for "buy",
                // and every other side uses the warning color.
                Text(
                    TradingLabels.sideLabels[record.side] ?: record.side,
                    fontWeight = FontWeight.SemiBold,
                    color = if (record.side == "buy") AppColors.tradingAccent else AppColors.warning,
                )
                Text(formatTradedAt(record.tradedAt), style = MaterialTheme.typography.bodySmall, color = AppColors.muted, modifier = Modifier.weight(1f).padding(start = 8.dp))
                // The result tag appears only when the record has a result and that result has a
                // label.
                record.result?.let { TradingLabels.resultLabels[it] }?.let {
                    Text(it, style = MaterialTheme.typography.labelSmall, color = AppColors.textSecondary)
                }
            }
            // amount is shown as stored, not recomputed from price × quantity.
            Text("${Formatters.price(record.price)} × ${Formatters.amount(record.quantity)} = ${Formatters.amount(record.amount)}")
            Text(record.reason, style = MaterialTheme.typography.bodySmall, color = AppColors.textSecondary)
            record.plannedSellPrice?.let {
                Text("计划卖出 ${Formatters.price(it)}", style = MaterialTheme.typography.bodySmall, color = AppColors.tradingAccent)
            }
            // Only records with hasSellAction show the sell line, which gives the sell price and
            // quantity.
            if (record.hasSellAction) {
                Text(
                    "已卖出 ${Formatters.price(record.sellPrice)} × ${Formatters.amount(record.sellQuantity)}",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            pnl?.let {
                Row {
                    Text("盈亏 ", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
                    // The amount and the ratio are colored separately by their own sign. A value
                    // with no financial color falls back to a neutral text color.
                    Text(Formatters.money(it.profitAmount), style = MaterialTheme.typography.bodySmall, color = AppColors.financialValueColor(it.profitAmount) ?: AppColors.textPrimary)
                    Text(Formatters.percent(it.profitRatio), Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodySmall, color = AppColors.financialValueColor(it.profitRatio) ?: AppColors.textSecondary)
                }
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // The sell button exists only when the caller passes onSell. Its label comes from
            // TradeRecordSellLabel, invoked with the row's receiver.
            onSell?.let { HapticTextButton(onClick = it) { TradeRecordSellLabel(record)(this) } }
            HapticTextButton(onClick = onDelete) { Text("删除", color = MaterialTheme.colorScheme.error) }
        }
    }
}
