/*
 * Resets the start date, end date and due time to unset by writing null into all three shared
 * states, as a no-argument callback.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.LocalTime

internal class ClearDatesAction(
    private val startDate: MutableState<LocalDate?>,
    private val endDate: MutableState<LocalDate?>,
    private val dueTime: MutableState<LocalTime?>,
) : () -> Unit {
    override fun invoke() {
        startDate.value = null
        endDate.value = null
        dueTime.value = null
    }
}
