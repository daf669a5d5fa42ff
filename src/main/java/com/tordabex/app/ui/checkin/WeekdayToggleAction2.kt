/*
 * Toggles one day in the selected set, in the same way as WeekdayToggleAction.
 */
package com.tordabex.app.ui.checkin

private class WeekdayToggleAction2(
    private val selectedDays: androidx.compose.runtime.MutableState<Set<Int>>,
    private val day: Int
) : Function0<Unit> {
    override fun invoke() {
        // A new copy is assigned so that MutableState registers the change. For example, {2} with
        // day 5 becomes {2, 5}.
        val list = selectedDays.value.toMutableSet()
        if (list.contains(day)) {
            list.remove(day)
        } else {
            list.add(day)
        }
        selectedDays.value = list
    }
}
