package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradeRecord

internal class IndexedItemKey(
    private val key: (Int, TradeRecord) -> Any?,
    private val items: List<TradeRecord>
) : (Int) -> Any? {
    /**
     * The index must be within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key.invoke(index, items[index])
    }
