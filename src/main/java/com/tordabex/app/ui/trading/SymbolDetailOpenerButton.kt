/*
 * Same as SymbolDetailOpener: it forwards only the symbol's id, not the symbol, to
 * viewModel.openDetail.
 */
package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradingSymbol

internal class SymbolDetailOpenerButton(
    private val viewModel: TradingViewModel,
    private val symbol: TradingSymbol
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openDetail(symbol.id)
    }
}
