/*
 * Unsets the due time alone; any start or end date is kept.
 */
package com.tordabex.app.ui.todo

import androidx.compose.runtime.MutableState
import java.time.LocalTime

internal class ClearDueTimeAction(private val dueTime: MutableState<LocalTime?>) : () -> Unit {
    override fun invoke() {
        dueTime.value = null
    }
}
