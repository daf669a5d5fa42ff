/*
 * Stores each received month into the shared MutableIntState, overwriting whatever value it held.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableIntState

internal class DateWheelSheetMonthSetter(
    private val selectedMonth: MutableIntState
) : (Int) -> Unit {
    override fun invoke(month: Int) {
        selectedMonth.intValue = month
    }
}
