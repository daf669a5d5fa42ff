/*
 * Toggles one day in the set of selected days.
 */
package com.tordabex.app.ui.checkin

private class WeekdayToggleAction(
    private val selectedDays: androidx.compose.runtime.MutableState<Set<Int>>,
    private val day: Int
) : Function0<Unit> {
    override fun invoke() {
        // The held set is copied and a new set is assigned, because MutableState only reacts to
        // writes to value. For example, {1, 3} with day 3 becomes {1}.
        val list = selectedDays.value.toMutableSet()
        if (list.contains(day)) {
            list.remove(day)
        } else {
            list.add(day)
        }
        selectedDays.value = list
    }
}
