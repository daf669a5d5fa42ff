package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradeRecord

internal class DeleteRecordAction(
    private val record: TradeRecord,
    private val deleteRecord: MutableState<TradeRecord?>
) : () -> Unit {
    /**
     * Records the tapped record as the pending delete target.
     */
    override fun invoke() {
        deleteRecord.value = record
    }

}
