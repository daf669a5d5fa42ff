/*
 * Stores each received day into the shared MutableIntState, overwriting the previous value.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableIntState

internal class DateWheelSheetDaySetter(
    private val selectedDay: MutableIntState
) : (Int) -> Unit {
    override fun invoke(day: Int) {
        selectedDay.intValue = day
    }
}
