/*
 * Click handler that sets the shared datePickerTarget state to "from"; ChangeTrendToDateSelector
 * sets "to".
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

internal class ChangeTrendFromDateSelector(
    private val datePickerTarget: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        datePickerTarget.value = "from"
    }
}
