package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Callback for a Boolean switch that resends the current red-highlight and arrow flags unchanged
 * and passes the switch value only as forceDetailViewMode.
 */
private class ChangeDetailOutOfRangeArrowToggle(
    private val highlightOutOfRangeRed: MutableState<Boolean>,
    private val showOutOfRangeArrow: MutableState<Boolean>,
    private val settingsPersistInFlight: AtomicBoolean,
    private val onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String, String, List<ChangeReportView>, (String) -> Unit) -> Unit,
    private val detailViewMode: MutableState<String>,
    private val tableHeaderItemDefId: MutableState<String?>,
    private val tableLayoutSize: MutableState<String>,
    private val reportViews: MutableState<List<ChangeReportView>>,
    private val showRecordTimeOfDay: MutableState<Boolean?>,
    private val settingsError: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Both flags are read from state when the switch fires, not when this object is built, so
        // earlier edits to them are kept.
        persistDetailPresentationSettings(
            settingsPersistInFlight = settingsPersistInFlight,
            onUpdateDisplaySettings = onUpdateDisplaySettings,
            detailViewMode = detailViewMode,
            tableHeaderItemDefId = tableHeaderItemDefId,
            tableLayoutSize = tableLayoutSize,
            reportViews = reportViews,
            showRecordTimeOfDay = showRecordTimeOfDay,
            highlightOutOfRangeRed = highlightOutOfRangeRed,
            showOutOfRangeArrow = showOutOfRangeArrow,
            settingsError = settingsError,
            highlightRed = highlightOutOfRangeRed.value,
            showArrow = showOutOfRangeArrow.value,
            forceDetailViewMode = checked,
        )
    }
}
