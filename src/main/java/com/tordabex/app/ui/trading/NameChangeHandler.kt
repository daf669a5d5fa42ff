/*
 * Text-field change callback that stores every typed value, untrimmed, as the draft group name.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class NameChangeHandler(
    private val draftName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        draftName.value = it
    }
}
