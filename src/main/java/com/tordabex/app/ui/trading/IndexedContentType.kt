/*
 * Maps each trade-record index to a content type, always null; out-of-range indexes throw.
 */
package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradeRecord

internal class IndexedContentType(
    private val items: List<TradeRecord>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
            items[index]
            return null
        }
    }
