/*
 * Behaves like ClearSellActionOnMessage in a separate class: it sets the sell-action record state
 * to null, then forwards the message to showMsg.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradeRecord

internal class ClearSellActionOnMessageSecond(
    private val showMsg: (String) -> Unit,
    private val sellActionRecord: MutableState<TradeRecord?>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        sellActionRecord.value = null
        showMsg(msg)
    }
}
