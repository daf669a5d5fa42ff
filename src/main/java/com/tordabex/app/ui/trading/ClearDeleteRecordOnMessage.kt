/*
 * A message callback that first sets the pending delete record to null, then passes the message on
 * to showMsg.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradeRecord

internal class ClearDeleteRecordOnMessage(
    private val showMsg: (String) -> Unit,
    private val deleteRecord: MutableState<TradeRecord?>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        deleteRecord.value = null
        showMsg(msg)
    }
}
