/*
 * Callable that opens the help-level picker by setting its shared visibility flag to true.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class ShowHelpLevelPickerAction(
    val showHelpLevelPicker: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showHelpLevelPicker.value = true
    }
}
