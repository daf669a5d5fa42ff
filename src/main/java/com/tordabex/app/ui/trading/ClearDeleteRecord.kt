/*
 * Clears the pending delete target by setting the shared deleteRecord state to null when invoked.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradeRecord

internal class ClearDeleteRecord(
    private val deleteRecord: MutableState<TradeRecord?>
) : () -> Unit {
    override fun invoke() {
        deleteRecord.value = null
    }
}
