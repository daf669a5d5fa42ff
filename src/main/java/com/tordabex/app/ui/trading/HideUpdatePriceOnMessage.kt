/*
 * A message callback that sets the update-price flag to false, then forwards the message to
 * showMsg.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class HideUpdatePriceOnMessage(
    private val showMsg: (String) -> Unit,
    private val showUpdatePrice: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        showUpdatePrice.value = false
        showMsg(msg)
    }
}
