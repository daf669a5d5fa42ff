/*
 * Uses each record's id as its list key and ignores the index.
 */
package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.TradeRecord

internal object TradeRecordKey : (Int, TradeRecord) -> Any {
    override fun invoke(index: Int, r: TradeRecord): Any = r.id
    }
