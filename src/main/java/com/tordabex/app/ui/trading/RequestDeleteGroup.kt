/*
 * Delete button action that records this row's group in pendingDelete. It replaces any group
 * already pending and deletes nothing itself.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingGroup

/** 请求删除：记下待删除的分组。 */
internal class RequestDeleteGroup(
    private val group: TradingGroup,
    private val pendingDelete: MutableState<TradingGroup?>,
) : () -> Unit {

    override fun invoke() {
        pendingDelete.value = group
    }
}
