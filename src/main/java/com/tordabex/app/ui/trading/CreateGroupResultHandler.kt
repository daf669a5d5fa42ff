/*
 * Callback handed to onCreate: it shows the returned message, then empties the draft name whatever
 * that message says.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class CreateGroupResultHandler(
    private val onMessage: (String) -> Unit,
    private val draftName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        onMessage(it)
        draftName.value = ""
    }
}
