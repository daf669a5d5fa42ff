/*
 * Rename result callback that forwards the message to the parent first and then sets editing to
 * null, ending edit mode.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingGroup

/** 改名回调：把 msg 透传给父级并清除编辑状态。 */
internal class ClearEditingOnMessage(
    private val onMessage: (String) -> Unit,
    private val editing: MutableState<TradingGroup?>,
) : (String) -> Unit {

    override fun invoke(msg: String) {
        onMessage(msg)
        editing.value = null
    }
}
