/*
 * Opens the start-date picker by setting its shared visibility flag to true.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState

internal class OpenStartPickerAction(private val showStartPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showStartPicker.value = true
    }
}
