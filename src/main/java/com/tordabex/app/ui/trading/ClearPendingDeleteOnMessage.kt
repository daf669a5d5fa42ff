/*
 * Delete result callback that forwards the message to the parent first and then sets pendingDelete
 * to null, dropping the pending group.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingGroup

/** 删除回调：透传 msg 并清除待删状态。 */
internal class ClearPendingDeleteOnMessage(
    private val onMessage: (String) -> Unit,
    private val pendingDelete: MutableState<TradingGroup?>,
) : (String) -> Unit {

    override fun invoke(msg: String) {
        onMessage(msg)
        pendingDelete.value = null
    }
}
