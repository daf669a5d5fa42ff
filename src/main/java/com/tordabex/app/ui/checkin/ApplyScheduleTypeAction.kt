/*
 * Wraps a schedule-type choice as a no-argument callback. The constructor captures the chosen
 * value and the editor's form state holders, and each call hands them all to applyScheduleType.
 */
package com.tordabex.app.ui.checkin

internal class ApplyScheduleTypeAction(
    private val value: String,
    private val scheduleType: androidx.compose.runtime.MutableState<String>,
    private val selectedDays: androidx.compose.runtime.MutableState<Set<Int>>,
    private val intervalDays: androidx.compose.runtime.MutableState<String>,
    private val startDate: androidx.compose.runtime.MutableState<String>,
    private val planStartTime: androidx.compose.runtime.MutableState<String>,
    private val availableTime: androidx.compose.runtime.MutableState<String>,
    private val timePickerTarget: androidx.compose.runtime.MutableState<String>,
    private val allowedMissPeriod: androidx.compose.runtime.MutableState<String>,
    private val allowedMissCount: androidx.compose.runtime.MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Arguments follow the constructor's order, except that value moves from first to last;
        // keep the two orders in step if applyScheduleType's signature changes.
        applyScheduleType(scheduleType, selectedDays, intervalDays, startDate, planStartTime, availableTime, timePickerTarget, allowedMissPeriod, allowedMissCount, value)
    }
}
