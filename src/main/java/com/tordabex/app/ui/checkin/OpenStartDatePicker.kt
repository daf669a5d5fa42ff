/*
 * Zero-argument callback that sets the held start-date-picker flag to true; none of these
 * callbacks set it back to false.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.runtime.MutableState

class OpenStartDatePicker(private val startDatePickerOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        startDatePickerOpen.value = true
    }
}
