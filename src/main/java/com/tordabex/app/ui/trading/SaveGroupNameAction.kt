/*
 * Rename save action that trims editName. It rejects blank input with a message; otherwise it
 * calls onUpdate with the group id and the trimmed name.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.TradingGroup

/** 提交改名：trim 校验后回调 onUpdate(group.id, name, callback)。 */
internal class SaveGroupNameAction(
    private val onMessage: (String) -> Unit,
    private val onUpdate: (String, String, (String) -> Unit) -> Unit,
    private val group: TradingGroup,
    private val editName: MutableState<String>,
    private val editing: MutableState<TradingGroup?>,
) : () -> Unit {

    override fun invoke() {
        val name = editName.value.trim()
        // Whitespace-only input such as "  " trims to empty and stops here. editing is left set,
        // so the editor stays open.
        if (name.isEmpty()) {
            onMessage("请填写分组名称")
            return
        }
        onUpdate(group.id, name, ClearEditingOnMessage(onMessage, editing))
    }
}
