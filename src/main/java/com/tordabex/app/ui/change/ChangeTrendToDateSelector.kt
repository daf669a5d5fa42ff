/*
 * Click handler that sets the shared datePickerTarget state to "to", the counterpart of
 * ChangeTrendFromDateSelector's "from".
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

internal class ChangeTrendToDateSelector(
    private val datePickerTarget: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        datePickerTarget.value = "to"
    }
}
