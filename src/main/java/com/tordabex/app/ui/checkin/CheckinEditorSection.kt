/*
 * Renders the schedule part of a check-in editor: a row of chips picks the schedule type, then a
 * `when` on that type shows the inputs that type needs. Every value lives in MutableState holders
 * owned by the caller, so each edit writes straight back to the caller's state and recomposition
 * redraws the matching branch. The "month_days" and "weekdays" branches share selectedDays. The
 * "interval" branch edits intervalDays as raw text and only raises startDatePickerOpen, leaving
 * the picker itself to the caller.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.tordabex.app.ui.components.HapticFilterChip
import com.tordabex.app.ui.components.bringIntoViewOnFocus
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.appTextFieldColors

/**
 * planStartTime, availableTime, timePickerTarget, allowedMissPeriod and allowedMissCount are not
 * shown or edited here; they are only passed on to ApplyScheduleTypeAction.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.CheckinScheduleEditor(
    intervalDays: MutableState<String>,
    scheduleType: MutableState<String>,
    selectedDays: MutableState<Set<Int>>,
    startDate: MutableState<String>,
    planStartTime: MutableState<String>,
    availableTime: MutableState<String>,
    allowedMissPeriod: MutableState<String>,
    allowedMissCount: MutableState<String>,
    timePickerTarget: MutableState<String>,
    startDatePickerOpen: MutableState<Boolean>,
    readOnlyFieldColors: TextFieldColors,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each entry of SCHEDULE_TYPE_OPTIONS is destructured as (value, label). A chip shows as
        // selected when its value equals scheduleType, so only one chip is selected as long as the
        // option values are distinct.
        for ((value, label) in SCHEDULE_TYPE_OPTIONS) {
            HapticFilterChip(
                scheduleType.value == value,
                // Switching the schedule type clears the schedule-specific fields.
                ApplyScheduleTypeAction(
                    value, scheduleType, selectedDays, intervalDays, startDate, planStartTime, availableTime,
                    timePickerTarget, allowedMissPeriod, allowedMissCount,
                ),
                { ScheduleTypeLabel(label)() },
            )
        }
    }
    // These branch keys must match the values in SCHEDULE_TYPE_OPTIONS. A type with no branch
    // falls to else and shows nothing below the chips.
    when (scheduleType.value) {
        "month_days" -> {
            Text(
                "选择日期（可多选）",
                color = AppColors.muted,
                style = MaterialTheme.typography.labelMedium,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Always offers days 1 to 31 whatever the month, and the chosen numbers are stored
                // as they are.
                for (day in 1..31) {
                    HapticFilterChip(
                        selectedDays.value.contains(day),
                        {
                            // Builds a new set and assigns it rather than changing the old one, so
                            // Compose sees a new state value. For example, with {1, 15}, tapping
                            // 15 gives {1} and tapping 20 gives {1, 15, 20}.
                            val days = selectedDays.value
                            selectedDays.value = if (day in days) days - day else days + day
                        },
                        { DayNumberLabel(day)() },
                    )
                }
            }
        }
        "weekly" -> {
            // Weekly, like monthly, takes no input beyond the type itself, so only a hint about
            // when it resets and what counts as done is shown.
            Text(
                "周一刷新；本周任一天完成即算完成本周",
                color = AppColors.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        "weekdays" -> {
            Text(
                "选择星期（可多选）",
                color = AppColors.muted,
                style = MaterialTheme.typography.labelMedium,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Toggles the same selectedDays set as the month-day branch, using the keys of
                // WEEKDAY_OPTIONS. Which meaning the numbers carry depends only on scheduleType.
                for ((day, label) in WEEKDAY_OPTIONS) {
                    HapticFilterChip(
                        selectedDays.value.contains(day),
                        {
                            val days = selectedDays.value
                            selectedDays.value = if (day in days) days - day else days + day
                        },
                        { DayLabel(label)() },
                    )
                }
            }
        }
        "interval" -> {
            // The text is stored unparsed. The Number keyboard only offers digits, so the value
            // read later may still be blank or non-numeric.
            OutlinedTextField(
                value = intervalDays.value,
                onValueChange = { intervalDays.value = it },
                modifier = Modifier.fillMaxWidth().bringIntoViewOnFocus(),
                label = { Text("间隔天数") },
                placeholder = { Text("例如 2") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = appTextFieldColors(),
            )
            // The field inside is disabled and takes no taps, so this clickable Box is what
            // catches them and sets the flag that asks for a date picker.
            Box(
                modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = { startDatePickerOpen.value = true }),
            ) {
                // When startDate is blank the field shows a prompt instead; the prompt is never
                // written into startDate.
                OutlinedTextField(
                    value = startDate.value.ifBlank { "请选择" },
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    enabled = false,
                    readOnly = true,
                    label = { Text("开始日") },
                    trailingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                    colors = readOnlyFieldColors,
                )
            }
            Text(
                "从开始日起每隔 N 天出现（含开始日）",
                color = AppColors.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        "monthly" -> {
            Text(
                "每月 1 号刷新；本月任一天完成即算完成本月",
                color = AppColors.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        else -> {}
    }
}
