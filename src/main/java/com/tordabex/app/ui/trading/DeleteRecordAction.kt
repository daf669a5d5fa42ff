/*
 * Two actions share the deleteRecord state: RequestDeleteRecord sets it to a record to mark it for
 * deletion, and DeleteRecordAction asks the view model to delete a record by its id.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradeRecord

internal class DeleteRecordAction(
    private val viewModel: TradingViewModel,
    private val rec: TradeRecord,
    private val showMsg: (String) -> Unit,
    private val deleteRecord: MutableState<TradeRecord?>
) : () -> Unit {
    override fun invoke() {
        // The completion callback sets the delete target back to null and shows the message the
        // view model passes it.
        viewModel.deleteRecord(rec.id, ClearDeleteRecordOnMessage(showMsg, deleteRecord))
    }
}

internal class RequestDeleteRecord(
    private val record: TradeRecord,
    private val deleteRecord: MutableState<TradeRecord?>
) : () -> Unit {
    override fun invoke() {
        deleteRecord.value = record
    }

}
