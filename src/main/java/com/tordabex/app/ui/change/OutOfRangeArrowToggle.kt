/*
 * Turns a switch change for the out-of-range arrow into a display-settings save. It reads the
 * current highlight flag once and passes it, the new checked value, every settings state and the
 * in-flight flag on to persistSettings. It is not composable and keeps no state of its own.
 * Everything it touches lives in the caller's MutableStates and AtomicBoolean.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 以新的开关值作为超范围箭头设置保存展示设置，其余设置保持当前值。
 */
internal fun OutOfRangeArrowToggle(
    showOutOfRangeArrowState: MutableState<Boolean>,
    settingsPersistInFlight: AtomicBoolean,
    onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit,
    detailViewModeState: MutableState<String>,
    tableHeaderItemDefIdState: MutableState<String?>,
    tableLayoutSizeState: MutableState<String>,
    reportViewsState: MutableState<List<ChangeReportView>>,
    showRecordTimeOfDayState: MutableState<Boolean>,
    highlightOutOfRangeRedState: MutableState<Boolean>,
    settingsErrorState: MutableState<String?>,
    checked: Boolean
) {
    // The highlight is resent at its current value and the checked value becomes the arrow
    // setting. persistSettings writes the states.
    val highlightOutOfRangeRed by highlightOutOfRangeRedState
    // The last two values are positional: the highlight comes first and checked second, in the
    // same order as highlightOutOfRangeRedState and showOutOfRangeArrowState just above.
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
        highlightOutOfRangeRed,
        checked,
    )
}
