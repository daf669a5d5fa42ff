/*
 * Click handler that sets the shared pickingField to "end", marking the end field as being picked.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class StatsPickerEndClick(private val pickingField: MutableState<String?>) : () -> Unit {

    override fun invoke() {
        pickingField.value = "end"
    }
}
