package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

/** Selecciona la consulta Tendencia (un solo elemento por lista). */
internal fun SelectTrendViewAction(
    selected: Boolean,
    trendConfig: ChangeReportView,
    id: String,
    reportViews: MutableState<List<ChangeReportView>>,
    showRecordTimeOfDay: MutableState<Boolean>,
    highlightOutOfRangeRed: MutableState<Boolean>,
    showOutOfRangeArrow: MutableState<Boolean>,
    detailViewMode: MutableState<String>,
    tableHeaderItemDefId: MutableState<String?>,
    tableLayoutSize: MutableState<String>,
    settingsError: MutableState<String?>,
    settingsPersistInFlight: AtomicBoolean,
    onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit
) = {
    if (!selected) {
        // Only an unselected view is saved, so tapping the active one persists nothing. Only the
        // time field id is replaced; everything else in trendConfig is kept.
        val updated = trendConfig.copy(timeFieldId = id)
        // Removes every trend view, whatever the case of its type, so the new entry replaces the
        // old one instead of adding a second.
        val filtered = reportViews.value.filter { !it.type.equals("trend", ignoreCase = true) }
        // The trend view always ends up last.
        val nextList = filtered + updated
        persistSettings(
            settingsPersistInFlight,
            onUpdateDisplaySettings,
            detailViewMode,
            tableHeaderItemDefId,
            tableLayoutSize,
            reportViews,
            showRecordTimeOfDay,
            highlightOutOfRangeRed,
            showOutOfRangeArrow,
            settingsError,
            highlightOutOfRangeRed.value,
            showOutOfRangeArrow.value,
            detailViewMode.value,
            tableHeaderItemDefId.value,
            tableLayoutSize.value,
            nextList
        )
    }
}
