/*
 * Click handler passing its symbol's id to viewModel.openRemarkView; only the id leaves this
 * object.
 */
package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradingSymbol

internal class SymbolRemarkOpener(
    private val viewModel: TradingViewModel,
    private val symbol: TradingSymbol
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openRemarkView(symbol.id)
    }
}
