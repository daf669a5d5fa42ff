package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradingSymbol

internal class IndexedItemKey(
    private val key: Function2<Int, TradingSymbol, Any>,
    private val items: List<TradingSymbol>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Passes both the index and its element to key; an out-of-range index throws.
        return key(index, items.get(index))
    }
}
