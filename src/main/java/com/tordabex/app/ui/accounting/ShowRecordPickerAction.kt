/*
 * Click callback that sets the shared record-picker flag to true, requesting that the picker be
 * shown.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class ShowRecordPickerAction(private val showRecordPicker: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showRecordPicker.value = true
    }
}
