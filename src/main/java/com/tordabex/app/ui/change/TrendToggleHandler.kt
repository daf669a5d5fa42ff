/*
 * Handles the trend on/off switch. It rebuilds the report-view list and persists it with the other
 * display settings at their current values. Enabling replaces any trend views with one new trend
 * view whose fields come from defaultTrendDataFieldIds over the numeric items. Disabling drops
 * every trend view.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

internal class TrendToggleHandler(
    private val reportViews: MutableState<List<ChangeReportView>>,
    private val numberItemsForTrend: List<ChangeItemDef>,
    private val highlightOutOfRangeRed: MutableState<Boolean>,
    private val showOutOfRangeArrow: MutableState<Boolean>,
    private val detailViewMode: MutableState<String>,
    private val tableHeaderItemDefId: MutableState<String?>,
    private val tableLayoutSize: MutableState<String>,
    private val settingsPersistInFlight: AtomicBoolean,
    private val onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit,
    private val showRecordTimeOfDay: MutableState<Boolean>,
    private val settingsError: MutableState<String?>
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        val current = reportViews.value
        val next = if (enabled) {
            // Old trend views of any type casing are removed first, so enabling twice still leaves
            // one trend view. Earlier field choices are thrown away, not carried over.
            val base = current.filter { !it.type.equals("trend", ignoreCase = true) }
            base + ChangeReportView(
                "trend",
                "time",
                defaultTrendDataFieldIds(numberItemsForTrend)
            )
        } else {
            // For example, [table, trend] becomes [table]. With no trend view, the list is
            // unchanged but still persisted.
            current.filter { !it.type.equals("trend", ignoreCase = true) }
        }
        // The call happens on every toggle, even when next holds the same views as current.
        persistSettings(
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
            nextHighlight = highlightOutOfRangeRed.value,
            nextArrow = showOutOfRangeArrow.value,
            nextViewMode = detailViewMode.value,
            nextHeaderId = tableHeaderItemDefId.value,
            nextLayout = tableLayoutSize.value,
            nextReportViews = next
        )
    }
}
