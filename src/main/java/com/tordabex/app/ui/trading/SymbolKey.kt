package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradingSymbol

/** Lazy-list key for a symbol row: the symbol's id. */
internal object SymbolKey : Function2<Int, TradingSymbol, Any> {
    /**
     * Ignores the index so keys survive reordering; ids must be unique.
     */
    override fun invoke(index: Int, symbol: TradingSymbol): Any {
        return symbol.id
    }
}
