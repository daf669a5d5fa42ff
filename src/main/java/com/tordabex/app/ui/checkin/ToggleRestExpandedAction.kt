/*
 * Callback that flips the shared expanded flag on each run, so two runs restore the first value.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

internal class ToggleRestExpandedAction(
    private val restExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        restExpandedState.value = !restExpandedState.value
    }
}
