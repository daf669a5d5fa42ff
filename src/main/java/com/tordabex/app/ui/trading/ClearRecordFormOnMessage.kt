/*
 * A message callback that closes the record form by setting its shared state to null, then
 * forwards the message to showMsg.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradeRecord

internal class ClearRecordFormOnMessage(
    private val showMsg: (String) -> Unit,
    private val showRecordForm: MutableState<TradeRecord?>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        showRecordForm.value = null
        showMsg(msg)
    }
}
