/*
 * Click callback that writes its fixed record into the shared nullable state holding which
 * record's form to show.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradeRecord

internal class RecordFormAction(
    private val record: TradeRecord,
    private val showRecordForm: MutableState<TradeRecord?>
) : () -> Unit {
    override fun invoke() {
        showRecordForm.value = record
    }

}
