/*
 * Text field change handler that stores each new input, untrimmed, in the shared editName state.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

/** 输入变更：写入 editName。 */
internal class EditNameChangeHandler(
    private val editName: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        editName.value = it
    }
}
