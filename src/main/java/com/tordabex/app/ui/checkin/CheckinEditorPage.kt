/*
 * Builds the form for creating or editing a check-in plan. It covers the name, schedule type and
 * its days or interval, execution count, two optional times, allowed misses and a description.
 * Each field is a MutableState remembered per item, so opening a different item resets the form.
 * CheckinScheduleEditor and the time fields edit these states. The wheel sheets, opened by
 * timePickerTarget or startDatePickerOpen, write their picks back into the same states. On save,
 * CheckinItemEditorSaveAction validates the states and sends a create request when item is null
 * and an update request otherwise.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CreateCheckinItemRequest
import com.tordabex.app.data.model.UpdateCheckinItemRequest
import com.tordabex.app.domain.CheckinLabels
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.DateWheelSheet
import com.tordabex.app.ui.components.HapticFilterChip
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.TimeWheelSheet
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.appTextFieldColors
import java.time.LocalDate

/** The schedule types the editor offers, in chip order. */
internal val SCHEDULE_TYPE_OPTIONS = listOf(
    "daily" to "每天",
    "weekday" to "工作日",
    "weekend" to "周末",
    "weekdays" to "指定星期",
    "month_days" to "每月指定日",
    "weekly" to "每周",
    "monthly" to "每月",
    "interval" to "每隔 N 天",
)

/** ISO day numbers, Monday 1 to Sunday 7. */
internal val WEEKDAY_OPTIONS = listOf(1 to "一", 2 to "二", 3 to "三", 4 to "四", 5 to "五", 6 to "六", 7 to "日")

/**
 * The empty key stands for no allowed misses. It is selected when the item has no period, and the
 * save action turns the blank period into null or "".
 */
private val ALLOWED_MISS_OPTIONS = listOf("" to "不允许", "weekly" to "每周", "monthly" to "每月")

/** Switching the schedule type clears the schedule-specific fields. */
internal fun applyScheduleType(
    scheduleType: MutableState<String>,
    selectedDays: MutableState<Set<Int>>,
    intervalDays: MutableState<String>,
    startDate: MutableState<String>,
    planStartTime: MutableState<String>,
    availableTime: MutableState<String>,
    timePickerTarget: MutableState<String>,
    allowedMissPeriod: MutableState<String>,
    allowedMissCount: MutableState<String>,
    value: String,
) {
    // Choosing the current type again returns early, so tapping the selected chip does not wipe
    // the days or interval already entered.
    if (scheduleType.value == value) return
    scheduleType.value = value
    // Switching the type clears the days, interval, start date, both times, the miss settings and
    // the open time picker, so values from the old schedule do not carry over. Name, count and
    // description stay.
    selectedDays.value = emptySet()
    intervalDays.value = ""
    startDate.value = ""
    planStartTime.value = ""
    availableTime.value = ""
    allowedMissPeriod.value = ""
    allowedMissCount.value = ""
    timePickerTarget.value = ""
}

/** Checks the form, then hands a create or an update request on; a form error is shown and nothing is sent. */
internal class CheckinItemEditorSaveAction(
    private val saving: Boolean,
    private val onMessage: (String) -> Unit,
    private val item: CheckinItem?,
    private val onCreate: (CreateCheckinItemRequest) -> Unit,
    private val onUpdate: (String, UpdateCheckinItemRequest) -> Unit,
    private val name: MutableState<String>,
    private val formError: MutableState<String>,
    private val executionCount: MutableState<String>,
    private val scheduleType: MutableState<String>,
    private val selectedDays: MutableState<Set<Int>>,
    private val intervalDays: MutableState<String>,
    private val startDate: MutableState<String>,
    private val allowedMissCount: MutableState<String>,
    private val allowedMissPeriod: MutableState<String>,
    private val availableTime: MutableState<String>,
    private val planStartTime: MutableState<String>,
    private val description: MutableState<String>,
) : () -> Unit {
    /**
     * Runs when the save button is pressed. It checks the form, stops at the first error, and
     * otherwise builds exactly one request.
     */
    override fun invoke() {
        // saving is the value captured when this action was built, so a save already in flight
        // blocks another.
        if (saving) return
        val type = scheduleType.value
        // count is null for an empty or non-numeric field, and the check below rejects that.
        val count = executionCount.value.toIntOrNull()
        val interval = intervalDays.value.toIntOrNull()
        val missPeriod = allowedMissPeriod.value.ifBlank { null }
        // A blank or non-numeric miss count becomes 0, which counts as missing when a miss period
        // is chosen.
        val missCount = allowedMissCount.value.toIntOrNull() ?: 0
        // The checks run in order and only the first failure is reported. For example, with a
        // blank name and a count of 0, the user sees only the name message.
        val error = when {
            name.value.isBlank() -> "请输入名称"
            // The count must be at least 1. Because the input keeps two digits, the accepted range
            // is 1 to 99.
            count == null || count < 1 -> "执行次数至少为 1"
            (type == "weekdays" || type == "month_days") && selectedDays.value.isEmpty() -> "请至少选择一天"
            // The interval checks apply only to the interval type, because other types ignore
            // those fields.
            type == "interval" && (interval == null || interval < 1) -> "请填写间隔天数"
            type == "interval" && startDate.value.isBlank() -> "请选择开始日"
            // A miss count is required only once a miss period is chosen.
            missPeriod != null && missCount < 1 -> "请填写允许缺卡次数"
            else -> null
        }
        // A passing form clears formError to "", which hides the red text under the form.
        formError.value = error.orEmpty()
        if (error != null) {
            // The error is both reported through onMessage and shown inline from formError.
            onMessage(error)
            return
        }
        // The days are sorted and joined, so {5, 1, 3} becomes "1,3,5". An empty set gives null.
        val days = selectedDays.value.sorted().joinToString(",").ifBlank { null }
        // The interval and start date are sent only for the interval type, and are null for every
        // other type.
        val intervalValue = if (type == "interval") interval else null
        val start = if (type == "interval") startDate.value else null
        // A null item means a new plan. Otherwise the request updates the plan with item.id.
        if (item == null) {
            // count!! cannot fail here, because the validation above rejects a null count. A blank
            // description is sent as null.
            onCreate(
                CreateCheckinItemRequest(
                    name = name.value.trim(),
                    personId = "",
                    scheduleType = type,
                    availableTime = availableTime.value,
                    planStartTime = planStartTime.value,
                    scheduleDays = days,
                    scheduleIntervalDays = intervalValue,
                    scheduleStartDate = start,
                    executionCount = count!!,
                    description = description.value.trim().ifBlank { null },
                    allowedMissPeriod = missPeriod,
                    allowedMissCount = if (missPeriod != null) missCount else 0,
                ),
            )
        } else {
            // The update sends "" instead of null for empty days, description and miss period. The
            // miss count is 0 whenever no period is chosen.
            onUpdate(
                item.id,
                UpdateCheckinItemRequest(
                    name = name.value.trim(),
                    scheduleType = type,
                    availableTime = availableTime.value,
                    planStartTime = planStartTime.value,
                    scheduleDays = days ?: "",
                    scheduleIntervalDays = intervalValue,
                    scheduleStartDate = start,
                    executionCount = count,
                    description = description.value.trim(),
                    allowedMissPeriod = missPeriod ?: "",
                    allowedMissCount = if (missPeriod != null) missCount else 0,
                ),
            )
        }
    }
}

/**
 * The label switches to the in-progress text while saving is true.
 */
internal fun CheckinItemEditorSaveButtonLabel(saving: Boolean): @Composable RowScope.() -> Unit = {
    Text(if (saving) "保存中…" else "保存")
}

/** 打卡计划编辑页：名称、重复方式、次数、时间、允许缺卡、描述。 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun CheckinItemEditor(
    item: CheckinItem?,
    saving: Boolean,
    onClose: () -> Unit,
    onMessage: (String) -> Unit,
    onCreate: (CreateCheckinItemRequest) -> Unit,
    onUpdate: (String, UpdateCheckinItemRequest) -> Unit,
) {
    // Each field is keyed on item, so a different item, or null for a new plan, rebuilds the form
    // from that value.
    val name = remember(item) { mutableStateOf(item?.name.orEmpty()) }
    val scheduleType = remember(item) { mutableStateOf(item?.scheduleType ?: "daily") }
    val selectedDays = remember(item) { mutableStateOf(CheckinStats.parseScheduleDays(item?.scheduleDays)) }
    val intervalDays = remember(item) { mutableStateOf(item?.scheduleIntervalDays?.toString().orEmpty()) }
    val startDate = remember(item) { mutableStateOf(item?.scheduleStartDate.orEmpty()) }
    // take(5) keeps hours and minutes, so "08:30:00" becomes "08:30". A missing time stays blank,
    // which means all day.
    val planStartTime = remember(item) { mutableStateOf(item?.planStartTime?.take(5).orEmpty()) }
    val availableTime = remember(item) { mutableStateOf(item?.availableTime?.take(5).orEmpty()) }
    val allowedMissPeriod = remember(item) { mutableStateOf(item?.allowedMissPeriod.orEmpty()) }
    // A stored miss count of 0 or null shows as an empty field instead of "0".
    val allowedMissCount = remember(item) { mutableStateOf(item?.allowedMissCount?.takeIf { it > 0 }?.toString().orEmpty()) }
    // A new plan starts with an execution count of 1.
    val executionCount = remember(item) { mutableStateOf((item?.executionCount ?: 1).toString()) }
    val description = remember(item) { mutableStateOf(item?.description.orEmpty()) }
    // The picker flags are not keyed on item, so they persist across item changes until a sheet
    // clears them.
    val timePickerTarget = remember { mutableStateOf("") }
    val startDatePickerOpen = remember { mutableStateOf(false) }
    val formError = remember(item) { mutableStateOf("") }
    // The accent colour is passed to the save button.
    val accent = AppColors.moduleAccent("checkin")

    AppBackground {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            TopAppBar(
                title = { Text(if (item == null) "新建打卡计划" else "编辑打卡计划") },
                navigationIcon = {
                    HapticIconButton(onClick = onClose) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                NameTextFieldContent(name)(this)
                Text("重复方式", style = MaterialTheme.typography.labelLarge)
                CheckinScheduleEditor(
                    intervalDays = intervalDays,
                    scheduleType = scheduleType,
                    selectedDays = selectedDays,
                    startDate = startDate,
                    planStartTime = planStartTime,
                    availableTime = availableTime,
                    allowedMissPeriod = allowedMissPeriod,
                    allowedMissCount = allowedMissCount,
                    timePickerTarget = timePickerTarget,
                    startDatePickerOpen = startDatePickerOpen,
                    readOnlyFieldColors = appTextFieldColors(),
                )
                // Only digits are kept, capped at two. For example, "1a23" becomes "12". The label
                // and hint follow the chosen schedule type.
                OutlinedTextField(
                    value = executionCount.value,
                    onValueChange = { v -> executionCount.value = v.filter { it.isDigit() }.take(2) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(CheckinLabels.executionCountLabel(scheduleType.value)) },
                    supportingText = { Text(CheckinLabels.executionCountHint(scheduleType.value)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    colors = appTextFieldColors(),
                )
                // Each time field gets handlers that set the picker target or clear that field's
                // value.
                EditorTimeField("可打卡时间", availableTime, SetAvailableTarget(timePickerTarget), ClearAvailableTime(availableTime))
                EditorTimeField("计划开始时间", planStartTime, SetPlanStartTarget(timePickerTarget), ClearPlanStartTime(planStartTime))
                // The miss options are hidden for schedule types that CheckinStats treats as
                // period schedules.
                if (!CheckinStats.isPeriodSchedule(scheduleType.value)) {
                    Text("允许缺卡（不中断连续）", style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        for ((value, label) in ALLOWED_MISS_OPTIONS) {
                            HapticFilterChip(
                                selected = allowedMissPeriod.value == value,
                                onClick = { allowedMissPeriod.value = value },
                                label = { ScheduleTypeLabel(label)() },
                            )
                        }
                    }
                    // The count field appears only after a non-empty miss period is chosen.
                    if (allowedMissPeriod.value.isNotBlank()) {
                        OutlinedTextField(
                            value = allowedMissCount.value,
                            onValueChange = { v -> allowedMissCount.value = v.filter { it.isDigit() }.take(2) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("允许缺卡次数") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            colors = appTextFieldColors(),
                        )
                    }
                }
                CheckinItemDescriptionField(description)(this)
                // The inline error appears only after a save attempt has failed validation.
                if (formError.value.isNotBlank()) {
                    Text(formError.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The save button gets every form state plus the callbacks, for building the save
            // action.
            CheckinItemEditorSaveButtonContent(
                saving, accent, name, onMessage, executionCount, scheduleType, selectedDays, intervalDays, startDate,
                allowedMissCount, allowedMissPeriod, availableTime, planStartTime, description, item, onCreate, onUpdate, formError,
            )()
        }
    }

    // "available" selects availableTime, and any other non-blank target selects planStartTime.
    val target = timePickerTarget.value
    if (target.isNotBlank()) {
        val field = if (target == "available") availableTime else planStartTime
        // The value is read as minutes of the day. A blank or unparseable time starts the wheel at
        // 480, which is 08:00.
        val current = CheckinStats.availableTimeMinutes(field.value) ?: 8 * 60
        // Confirming writes a zero-padded "HH:mm", so 7 and 5 become "07:05". It then closes the
        // sheet by blanking the target.
        TimeWheelSheet(
            initialHour = current / 60,
            initialMinute = current % 60,
            onDismiss = { timePickerTarget.value = "" },
            onConfirm = { h, m ->
                field.value = "%02d:%02d".format(h, m)
                timePickerTarget.value = ""
            },
            title = if (target == "available") "选择可打卡时间" else "选择计划开始时间",
        )
    }
    // The start-date wheel opens on the stored date, or on today if the field is blank or does not
    // parse.
    if (startDatePickerOpen.value) {
        DateWheelSheet(
            initialDate = runCatching { LocalDate.parse(startDate.value) }.getOrNull() ?: LocalDate.now(),
            onDismiss = { startDatePickerOpen.value = false },
            onConfirm = {
                startDate.value = CheckinStats.toDateKey(it)
                startDatePickerOpen.value = false
            },
        )
    }
}

/** A read-only time field: a tap opens the wheel, the cross clears it (blank is all day). */
@Composable
private fun EditorTimeField(label: String, value: MutableState<String>, onPick: () -> Unit, onClear: () -> Unit) {
    // The field is disabled so it takes no input of its own, and taps fall to the surrounding Box,
    // which opens the wheel.
    Row {
        androidx.compose.foundation.layout.Box(modifier = Modifier.weight(1f).clickableWithHaptic(onClick = onPick)) {
            // A blank value is shown as the all-day text, not as an empty field.
            OutlinedTextField(
                value = value.value.ifBlank { "全天" },
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                readOnly = true,
                label = { Text(label) },
                trailingIcon = {
                    if (value.value.isNotBlank()) {
                        // The clear button appears only while a time is set, so an all-day field
                        // shows no cross.
                        HapticIconButton(onClick = onClear) { Icon(Icons.Default.Close, contentDescription = "清除") }
                    }
                },
                colors = appTextFieldColors(),
            )
        }
    }
}
