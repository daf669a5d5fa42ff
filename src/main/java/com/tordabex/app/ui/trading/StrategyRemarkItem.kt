/*
 * Shows a preview card of the selected symbol's strategy remark, and opening it asks the view
 * model to open the remark view.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.Composable

import com.tordabex.app.data.model.TradingSymbol

internal class StrategyRemarkItem(
    private val selected: TradingSymbol,
    private val viewModel: TradingViewModel
) {
    @Composable
    operator fun invoke() {
        StrategyRemarkPreviewCard(
            remark = selected.strategyRemark,
            onOpen = { viewModel.openRemarkView() }
        )
    }

}
