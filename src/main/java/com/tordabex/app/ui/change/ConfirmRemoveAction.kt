/*
 * Callable that only sets the confirmRemove flag to true; nothing here sets it back.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

private class ConfirmRemoveAction(
    private val confirmRemove: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        confirmRemove.value = true
    }
}
