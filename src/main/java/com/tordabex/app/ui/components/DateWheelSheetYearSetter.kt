/*
 * Stores each received year into the shared MutableIntState, overwriting whatever value it held
 * before.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableIntState

internal class DateWheelSheetYearSetter(
    private val selectedYear: MutableIntState
) : (Int) -> Unit {
    override fun invoke(year: Int) {
        selectedYear.intValue = year
    }
}
