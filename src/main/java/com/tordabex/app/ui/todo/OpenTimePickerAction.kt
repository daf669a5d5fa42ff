/*
 * Opens the time picker by raising its shared visibility flag to true.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState

internal class OpenTimePickerAction(
    private val showTimePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTimePicker.value = true
    }
}
