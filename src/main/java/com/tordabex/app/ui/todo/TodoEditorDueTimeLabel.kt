/*
 * Shows the editor's due-time text, redrawn whenever the start date or due time state changes.
 */
package com.tordabex.app.ui.todo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.theme.AppColors
import java.time.LocalDate
import java.time.LocalTime

@Composable
internal fun TodoEditorDueTimeLabel(
    startDate: MutableState<LocalDate?>,
    dueTime: MutableState<LocalTime?>,
) {
    // The date check comes first, so a set time is hidden behind the date prompt until a date
    // exists; a time of 9:05 formats as 09:05.
    val timeLabel = when {
        startDate.value == null -> "请先选择日期"
        dueTime.value == null -> "不设置具体时间"
        else -> "%02d:%02d".format(dueTime.value!!.hour, dueTime.value!!.minute)
    }
    // Colour follows the time alone, so it stays muted while the time is unset.
    val timeColor = if (dueTime.value == null) AppColors.muted else AppColors.textPrimary
    Text(
        text = timeLabel,
        modifier = Modifier.padding(14.dp),
        color = timeColor,
    )
}
