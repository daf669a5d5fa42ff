/*
 * Turns a MutableIntState into an (Int) -> Unit callback that stores each minute it receives as
 * given, without range checking.
 */
package com.tordabex.app.ui.components

import androidx.compose.runtime.MutableIntState

internal class TimeWheelSheetMinuteSetter(private val selectedMinuteState: MutableIntState) :
        Function1<Int, Unit> {
        override fun invoke(minute: Int) {
                selectedMinuteState.intValue = minute
        }
}
