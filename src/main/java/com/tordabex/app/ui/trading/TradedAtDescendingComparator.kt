/*
 * Sorts trade records newest first by comparing tradedAt with the arguments swapped.
 */
package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradeRecord
import java.util.Comparator

internal class TradedAtDescendingComparator : Comparator<TradeRecord> {
    override fun compare(o1: TradeRecord, o2: TradeRecord): Int = compareValues(o2.tradedAt, o1.tradedAt)
}
