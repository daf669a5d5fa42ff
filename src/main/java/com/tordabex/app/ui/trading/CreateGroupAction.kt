/*
 * Reads the draft group name, rejects it when blank, and otherwise passes the trimmed name to
 * onCreate along with a result handler.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class CreateGroupAction(
    private val onMessage: (String) -> Unit,
    private val onCreate: (String, (String) -> Unit) -> Unit,
    private val draftName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val name = draftName.value.trim()
        // Input made only of whitespace trims to empty, so it is rejected as well.
        if (name.isEmpty()) {
            onMessage("请填写分组名称")
            return
        }
        onCreate(name, CreateGroupResultHandler(onMessage, draftName))
    }
}
