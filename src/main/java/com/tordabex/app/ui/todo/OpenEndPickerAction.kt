/*
 * Opens the end-date picker by setting its visibility state to true.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState

internal class OpenEndPickerAction(private val showEndPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = run { showEndPicker.value = true }
}
