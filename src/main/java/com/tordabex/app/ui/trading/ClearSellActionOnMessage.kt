/*
 * A message callback that sets the pending sell-action record to null, then forwards the message
 * text to showMsg.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradeRecord

internal class ClearSellActionOnMessage(
    private val showMsg: (String) -> Unit,
    private val sellActionRecord: MutableState<TradeRecord?>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        sellActionRecord.value = null
        showMsg(msg)
    }
}
