/*
 * Zero-argument callback that stores "available" as the time-picker target, replacing whatever
 * value the state held.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

class SetAvailableTarget(private val timePickerTarget: MutableState<String>) : () -> Unit {
    override fun invoke() {
        timePickerTarget.value = "available"
    }
}
