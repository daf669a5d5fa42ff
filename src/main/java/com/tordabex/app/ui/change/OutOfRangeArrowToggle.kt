package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 以新的开关值和当前的超范围箭头设置保存展示设置。
 */
internal fun OutOfRangeArrowToggle(
    showOutOfRangeArrowState: MutableState<Boolean>,
    settingsPersistInFlight: AtomicBoolean,
    onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String, String, List<ChangeReportView>, (String?) -> Unit) -> Unit,
    detailViewModeState: MutableState<String>,
    tableHeaderItemDefIdState: MutableState<String>,
    tableLayoutSizeState: MutableState<String>,
    reportViewsState: MutableState<List<ChangeReportView>>,
    showRecordTimeOfDayState: MutableState<Boolean>,
    highlightOutOfRangeRedState: MutableState<Boolean>,
    settingsErrorState: MutableState<String?>,
    checked: Boolean
) {
    // Read before persistSettings runs, so the call gets both the prior arrow setting and the new
    // checked value. This function never writes the state itself.
    val showOutOfRangeArrow by showOutOfRangeArrowState
    persistSettings(
        settingsPersistInFlight,
        onUpdateDisplaySettings,
        detailViewModeState,
        tableHeaderItemDefIdState,
        tableLayoutSizeState,
        reportViewsState,
        showRecordTimeOfDayState,
        highlightOutOfRangeRedState,
        showOutOfRangeArrowState,
        settingsErrorState,
        checked,
        showOutOfRangeArrow,
    )
}
