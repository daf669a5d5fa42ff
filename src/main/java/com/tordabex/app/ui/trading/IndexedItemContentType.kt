package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradingSymbol

/** Items carry no content type; the lookup only checks the index. */
internal class IndexedItemContentType(
    private val items: List<TradingSymbol>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items.get(index)
        // Null gives every row one shared content type.
        return null
    }
}
