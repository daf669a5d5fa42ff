/*
 * Begins editing a group. It marks the group in editing and seeds editName with its current name,
 * so the field opens prefilled.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingGroup

/** 触发编辑 group：把当前名称填入 editName 字段并切换到 editing。 */
internal class StartEditGroup(
    private val group: TradingGroup,
    private val editing: MutableState<TradingGroup?>,
    private val editName: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        editing.value = group
        editName.value = group.name
    }
}
