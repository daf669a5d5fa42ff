/*
 * Clears the shared editing state to null, so no group stays in edit mode.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingGroup

/** 退出编辑态。 */
internal class CancelEditAction(
    private val editing: MutableState<TradingGroup?>,
) : () -> Unit {

    override fun invoke() {
        editing.value = null
    }
}
