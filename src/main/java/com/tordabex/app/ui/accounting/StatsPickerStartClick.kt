/*
 * Click handler that sets the shared pickingField to "start", marking the start field as being
 * picked.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class StatsPickerStartClick(private val pickingField: MutableState<String?>) : () -> Unit {

    override fun invoke() {
        pickingField.value = "start"
    }
}
