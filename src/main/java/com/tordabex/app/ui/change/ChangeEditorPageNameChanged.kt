/*
 * Writes every text field edit straight into the name state.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

internal class ChangeEditorPageNameChanged(
    private val nameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
