package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

/** Activa o desactiva el campo [item] en la consulta tendencia. */
internal fun ToggleTrendFieldAction(
    item: ChangeItemDef,
    selected: Boolean,
    trendConfig: ChangeReportView,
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
    val current = (trendConfig.dataFieldIds ?: emptyList()).toMutableList()
    if (selected) current.remove(item.id) else current.add(item.id)
    val updated = trendConfig.copy(dataFieldIds = current)
    val filtered = reportViews.value.filter { !it.type.equals("trend", ignoreCase = true) }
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
