/*
 * Click callback that writes its fixed record into the shared nullable state that selects a record
 * for the sell action.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradeRecord

internal class SellRecordAction(
    private val record: TradeRecord,
    private val sellActionRecord: MutableState<TradeRecord?>
) : () -> Unit {
    override fun invoke() {
        sellActionRecord.value = record
    }

}
