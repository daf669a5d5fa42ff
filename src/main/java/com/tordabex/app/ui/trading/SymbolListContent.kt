/*
 * Builds the trading screen's lazy list: three fixed header items (group summary, group filter,
 * overall strategy), then either an empty-state item or one item per symbol. Because it implements
 * Function1<LazyListScope, Unit>, an instance can be used directly as list content, with every
 * input captured in the constructor. For each symbol it derives stats, net quantity, net principal
 * and market value from records, formats them, and renders a compact row or a full card depending
 * on compactView. Collapse state is shared through collapsedMap, and price editing goes through
 * priceEditSymbolDelegate.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier

import com.tordabex.app.data.TradingUiStore
import com.tordabex.app.data.model.TradeRecord
import com.tordabex.app.data.model.TradingDisciplineData
import com.tordabex.app.data.model.TradingGroup
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.domain.Formatters
import com.tordabex.app.domain.TradingStats
import com.tordabex.app.ui.components.ListEntranceController
import com.tordabex.app.ui.components.listEntranceItem
import com.tordabex.app.ui.theme.AppColors

/**
 * The two symbol lists can differ: only symbols produces rows, while allSymbols goes to the
 * summary card and the empty-state item. The MutableState fields are passed on to child items,
 * which may write them.
 */
internal class SymbolListContent(
    private val symbols: List<TradingSymbol>,
    private val allSymbols: List<TradingSymbol>,
    private val stateDelegate: State<TradingUiState>,
    private val viewModel: TradingViewModel,
    private val showMsg: (String) -> Unit,
    private val groups: List<TradingGroup>,
    private val selectedGroupIdDelegate: MutableState<String?>,
    private val uiStore: TradingUiStore,
    private val showGroupManageDelegate: MutableState<Boolean>,
    private val data: TradingDisciplineData,
    private val records: List<TradeRecord>,
    private val compactView: Boolean,
    private val collapsedMap: SnapshotStateMap<String, Boolean>,
    private val batchHighlightId: String?,
    private val listEntrance: ListEntranceController,
    private val priceEditSymbolDelegate: MutableState<TradingSymbol?>,
) : Function1<LazyListScope, Unit> {
    /**
     * Items are emitted in a fixed order, so the three headers always come before the symbol rows
     * or the empty state. The headers are added without keys.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item {
                    GroupSummaryCard(allSymbols, stateDelegate, viewModel, showMsg)
                }
                scope.item {
                    TradingGroupFilterItem(
                        groups = groups,
                        selectedGroupId = selectedGroupIdDelegate,
                        uiStore = uiStore,
                        showGroupManage = showGroupManageDelegate
                    )
                }
                scope.item {
                    OverallStrategyItem(data, viewModel)
                }
                // The empty-state item is used only when the list of rows is empty, even if
                // allSymbols still has entries.
                if (symbols.isEmpty()) {
                    scope.item {
                        EmptySymbolsItem(allSymbols)
                    }
                } else {
                    // Keying by symbol.id keeps each row's item state attached to its symbol when
                    // the list reorders or is filtered. Ids must be unique, because Compose
                    // rejects duplicate keys in one lazy list.
                    scope.itemsIndexed(
                        items = symbols,
                        key = { _, symbol -> symbol.id }
                    ) { index, symbol ->
                        val stats = TradingStats.calcSymbolStats(symbol, records)
                        // Each of these calculations works over the whole records list for every
                        // composed row, so the work grows with records times visible symbols.
                        val qty = TradingStats.calcNetQuantity(records, symbol.id)
                        val principal = TradingStats.calcNetPrincipal(records, symbol.id)
                        val marketValue = TradingStats.resolveMarketValue(symbol, records)
                        // In compact view a symbol counts as collapsed until it has been toggled
                        val collapsed = if (compactView) collapsedMap[symbol.id] ?: true else collapsedMap[symbol.id] == true

                        // Both branches get the same formatted values and differ only in the
                        // composable and the toggle and price-edit handler types. With no
                        // collapsedMap entry, collapsed is true here and false in the card branch.
                        // A stored false expands the symbol in both views.
                        if (compactView) {
                            // onToggle flips the in-memory entry and persists the new state.
                            SymbolCompactRow(
                                symbol = symbol,
                                highlight = symbol.id == batchHighlightId,
                                collapsed = collapsed,
                                recent = Formatters.price(symbol.recentPrice),
                                high = Formatters.price(symbol.historicalHighPrice),
                                buy = Formatters.price(symbol.buyThreshold),
                                sell = Formatters.price(symbol.sellThreshold),
                                quantity = Formatters.whole(qty),
                                marketValue = Formatters.whole(marketValue),
                                principal = Formatters.whole(principal),
                                emptyAmount = Formatters.whole(symbol.emptyPositionAmount),
                                profitAmount = Formatters.money(stats.profitAmount),
                                profitAmountColor = AppColors.financialValueColor(stats.profitAmount),
                                profitRatio = Formatters.percent(stats.profitRatio),
                                profitRatioColor = AppColors.financialValueColor(stats.profitRatio),
                                onToggle = CardCollapseToggle(collapsed, collapsedMap, symbol, uiStore),
                                onTrade = { viewModel.openTrade(symbol.id) },
                                onRecords = { viewModel.openRecords(symbol.id) },
                                onPriceEdit = PriceEditOpener(symbol, priceEditSymbolDelegate),
                                modifier = Modifier.listEntranceItem(index, listEntrance),
                            )
                        } else {
                            // index counts positions within symbols only, not the three header
                            // items, so the entrance animation's first row has index 0.
                            SymbolListCard(
                                symbol = symbol,
                                highlight = symbol.id == batchHighlightId,
                                collapsed = collapsed,
                                recent = Formatters.price(symbol.recentPrice),
                                high = Formatters.price(symbol.historicalHighPrice),
                                buy = Formatters.price(symbol.buyThreshold),
                                sell = Formatters.price(symbol.sellThreshold),
                                quantity = Formatters.whole(qty),
                                marketValue = Formatters.whole(marketValue),
                                principal = Formatters.whole(principal),
                                emptyAmount = Formatters.whole(symbol.emptyPositionAmount),
                                profitAmount = Formatters.money(stats.profitAmount),
                                profitAmountColor = AppColors.financialValueColor(stats.profitAmount),
                                profitRatio = Formatters.percent(stats.profitRatio),
                                profitRatioColor = AppColors.financialValueColor(stats.profitRatio),
                                onToggle = CardCollapseToggleButton(collapsed, collapsedMap, symbol, uiStore),
                                onTrade = { viewModel.openTrade(symbol.id) },
                                onRecords = { viewModel.openRecords(symbol.id) },
                                onPriceEdit = PriceEditOpenerButton(symbol, priceEditSymbolDelegate),
                                modifier = Modifier.listEntranceItem(index, listEntrance),
                            )
                        }
                    }
                }
    }
}
