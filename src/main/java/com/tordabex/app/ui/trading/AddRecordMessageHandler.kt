/*
 * Hides the add-record dialog by clearing its flag, then passes the message on to the display
 * callback.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class AddRecordMessageHandler(
    private val showMsg: (String) -> Unit,
    private val showAddRecord: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        showAddRecord.value = false
        showMsg(msg)
    }
}
