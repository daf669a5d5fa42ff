/*
 * Turns a MutableIntState into an (Int) -> Unit callback that stores each hour it receives,
 * without range checking.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableIntState

internal class TimeWheelSheetHourSetter(private val selectedHourState: MutableIntState) :
        Function1<Int, Unit> {
        override fun invoke(hour: Int) {
                selectedHourState.intValue = hour
        }
}
