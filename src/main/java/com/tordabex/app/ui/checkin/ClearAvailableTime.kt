/*
 * Zero-argument callback that resets the held available-time state to an empty string.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

class ClearAvailableTime(private val availableTime: MutableState<String>) : () -> Unit {
    override fun invoke() {
        availableTime.value = ""
    }
}
