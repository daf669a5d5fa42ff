/*
 * Renders a trading symbol's detail screen as one padded, lazily scrolled list: a metrics card, a
 * strategy remark, a records header, then either a placeholder or one row per trade record. Each
 * row's click, sell and delete actions are built around the shared MutableState holders passed in,
 * so whatever those actions store there is seen by the code that owns the holders. The price shown
 * against the records comes from the form text when it parses, else from the selected symbol.
 */
package com.tordabex.app.ui.trading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.tordabex.app.ui.components.ListEntranceController
import com.tordabex.app.ui.components.listEntranceItem

/**
 * Takes all list inputs as constructor state, so invoke needs only the BoxScope, which its body
 * never reads.
 */
internal class TradingSymbolDetailPullRefreshContent(
    private val records: List<com.tordabex.app.data.model.TradeRecord>,
    private val data: com.tordabex.app.data.model.TradingDisciplineData,
    private val selected: com.tordabex.app.data.model.TradingSymbol,
    private val form: SymbolFormState,
    private val symbolStats: com.tordabex.app.data.model.SymbolStats,
    private val showUpdatePrice: MutableState<Boolean>,
    private val viewModel: TradingViewModel,
    private val showAddRecord: MutableState<Boolean>,
    private val listEntrance: ListEntranceController,
    private val showRecordForm: MutableState<com.tordabex.app.data.model.TradeRecord?>,
    private val sellActionRecord: MutableState<com.tordabex.app.data.model.TradeRecord?>,
    private val deleteRecord: MutableState<com.tordabex.app.data.model.TradeRecord?>
) {
    @Composable
    operator fun invoke(
        scope: BoxScope
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The three fixed items always come first, so the record at itemsIndexed index 0 sits
            // at list position 3; the entrance animation gets the record index, not the list
            // position.
            item {
                SymbolMetricsItem(data, selected, form, symbolStats, showUpdatePrice, viewModel)()
            }
            item {
                StrategyRemarkItem(selected, viewModel)()
            }
            item {
                RecordsSection(showAddRecord)()
            }
            // An empty record list yields exactly one placeholder item under the header.
            if (records.isEmpty()) {
                item { EmptyRecordItem() }
            } else {
                // Keys from TradeRecordKey must be unique across records, because LazyColumn throws
                // on a duplicate key.
                itemsIndexed(records, key = TradeRecordKey) { index, record ->
                    // The price typed into the form takes precedence over the symbol's stored price
                    val currentPrice = form.recentPrice.toDoubleOrNull() ?: selected.recentPrice
                    // A form price of "12.5" gives 12.5, while blank or "abc" gives null and falls
                    // back to the stored price. remember(record) builds each action once per
                    // record and rebuilds it only when the row's record changes. Only records
                    // whose side is exactly "buy" get a sell action; every other side gets null.
                    TradeRecordRow(
                        record = record,
                        currentPrice = currentPrice,
                        onClick = remember(record) { RecordFormAction(record, showRecordForm) },
                        onSell = if (record.side == "buy") remember(record) { SellRecordAction(record, sellActionRecord) } else null,
                        onDelete = remember(record) { RequestDeleteRecord(record, deleteRecord) },
                        modifier = Modifier
                            .listEntranceItem(index, listEntrance)
                    )
                }
            }
        }
    }
}
