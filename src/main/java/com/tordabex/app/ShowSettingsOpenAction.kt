/*
 * Callback that sets the shared settings flag to true and never resets it.
 */
package com.tordabex.app

import androidx.compose.runtime.MutableState

internal class ShowSettingsOpenAction(private val showSettingsState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSettingsState.value = true
    }
}
