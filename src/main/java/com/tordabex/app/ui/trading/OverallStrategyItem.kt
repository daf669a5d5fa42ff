/*
 * Lazy-list row previewing the overall strategy: a null data yields null strategy text, passed
 * with a title and an empty-state label, and tapping calls viewModel.openOverallStrategyView.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.tordabex.app.data.model.TradingDisciplineData

@Composable
internal fun LazyItemScope.OverallStrategyItem(
    data: TradingDisciplineData?,
    viewModel: TradingViewModel
) {
    StrategyRemarkPreviewCard(
        data?.overallStrategy,
        { viewModel.openOverallStrategyView() },
        "总交易策略",
        "暂无总交易策略，点击查看"
    )
}
