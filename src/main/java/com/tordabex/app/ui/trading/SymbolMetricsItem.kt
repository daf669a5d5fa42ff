/*
 * Builds the metrics card for the selected symbol by computing position figures from all trade
 * records and the symbol's id, then formatting every value as text. Market value also takes the
 * price currently typed in the form, so it can differ from the saved recent price shown on the
 * card. Button callbacks either raise the shared update-price flag or ask the view model to open
 * the remark view.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.tordabex.app.data.model.SymbolStats
import com.tordabex.app.data.model.TradingDisciplineData
import com.tordabex.app.data.model.TradingSymbol
import com.tordabex.app.domain.Formatters
import com.tordabex.app.domain.TradingStats
import com.tordabex.app.ui.theme.AppColors

internal class SymbolMetricsItem(
    private val data: TradingDisciplineData,
    private val selected: TradingSymbol,
    private val form: SymbolFormState,
    private val symbolStats: SymbolStats?,
    private val showUpdatePrice: MutableState<Boolean>,
    private val viewModel: TradingViewModel
) {
    @Composable
    operator fun invoke() {
            // These run on every recomposition with no remember, so each redraw passes the whole
            // record list again.
            val netQuantity = TradingStats.calcNetQuantity(data.records, selected.id)
            val netPrincipal = TradingStats.calcNetPrincipal(data.records, selected.id)
            val metricMarketValue = TradingStats.resolveMarketValue(selected, data.records, form.recentPrice.toDoubleOrNull())
            // Stats-derived values are passed as null when symbolStats is null, so the formatters
            // and colour helper receive null then; onUpdatePrice is remembered once and keeps the
            // first showUpdatePrice it captured.
            SymbolMetricsCard(
                recentPriceText = Formatters.price(selected.recentPrice),
                historicalHighPriceText = Formatters.price(selected.historicalHighPrice),
                buyThresholdText = Formatters.price(selected.buyThreshold),
                sellThresholdText = Formatters.price(selected.sellThreshold),
                netQuantityText = Formatters.whole(netQuantity),
                marketValueText = Formatters.whole(metricMarketValue),
                netPrincipalText = Formatters.whole(netPrincipal),
                avgBuyPriceText = Formatters.price(symbolStats?.avgBuyPrice),
                emptyPositionAmountText = Formatters.whole(selected.emptyPositionAmount),
                profitAmountText = Formatters.money(symbolStats?.profitAmount),
                profitAmountColor = AppColors.financialValueColor(symbolStats?.profitAmount),
                profitRatioText = Formatters.percent(symbolStats?.profitRatio),
                profitRatioColor = AppColors.financialValueColor(symbolStats?.profitRatio),
                onUpdatePrice = remember { { showUpdatePrice.value = true } },
                onOpenRemark = { viewModel.openRemarkView() }
            )
    }

}
