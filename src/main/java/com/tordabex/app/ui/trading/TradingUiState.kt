/*
 * Holds the trading UI's state as one immutable snapshot: load status and data, the selected
 * symbol and its form, which panels are visible, and the progress of a batch price update.
 */
package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.PriceBatchUpdateLog
import com.tordabex.app.data.model.TradingDisciplineData

/**
 * The defaults describe the starting state: loading, with no data and no symbol selected, every
 * panel hidden, and no batch running.
 */
data class TradingUiState(
    val loading: Boolean = true,
    val data: TradingDisciplineData? = null,
    val selectedSymbolId: String? = null,
    val symbolForm: SymbolFormState = SymbolFormState(),
    val manageVisible: Boolean = false,
    val detailVisible: Boolean = false,
    /** Set by openTrade: the detail page opens its add-record sheet once. */
    val recordFormRequested: Boolean = false,
    val remarkViewVisible: Boolean = false,
    val remarkEditVisible: Boolean = false,
    val overallStrategyViewVisible: Boolean = false,
    val overallStrategyEditVisible: Boolean = false,
    val symbolEditVisible: Boolean = false,
    val priceLogVisible: Boolean = false,
    val batchUpdating: Boolean = false,
    val batchProgressText: String = "",
    val batchCurrent: Int = 0,
    val batchTotal: Int = 0,
    val batchSymbolId: String? = null,
    val batchSymbolName: String = "",
    val batchSymbolCode: String = "",
    val batchWaitSeconds: Int = 0,
    val lastPriceBatchLog: PriceBatchUpdateLog? = null,
    val error: String? = null
)
