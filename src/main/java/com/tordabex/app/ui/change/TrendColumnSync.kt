/*
 * Fills in the trend view's data field when there is one obvious choice. This happens only when
 * settings are visible, trend is enabled and exactly one numeric item exists. A trend view with no
 * data fields, or a missing one, becomes a view on that item, and the new list is persisted with
 * every other setting at its current value. invoke is a suspend extension on CoroutineScope, so it
 * must run inside a coroutine scope.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/** While settings are visible and trend is enabled, points an empty trend view (view.dataFieldIds) at the single numeric item. */
internal class TrendColumnSync(
    private val trendEnabled: Boolean,
    private val numberItemsForTrend: List<ChangeItemDef>,
    private val settingsVisible: MutableState<Boolean>,
    private val reportViews: MutableState<List<ChangeReportView>>,
    private val highlightOutOfRangeRed: MutableState<Boolean>,
    private val showOutOfRangeArrow: MutableState<Boolean>,
    private val detailViewMode: MutableState<String>,
    private val tableHeaderItemDefId: MutableState<String?>,
    private val tableLayoutSize: MutableState<String>,
    private val settingsPersistInFlight: AtomicBoolean,
    private val onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit,
    private val showRecordTimeOfDay: MutableState<Boolean>,
    private val settingsError: MutableState<String?>
) {
    suspend operator fun CoroutineScope.invoke() {
        // With zero numeric items, or two or more, there is no single field to choose, so nothing
        // changes.
        if (!settingsVisible.value || !trendEnabled || numberItemsForTrend.size != 1) return
        val id = numberItemsForTrend.first().id
        // A missing trend view and a trend view with no fields both give an empty list here, so
        // both cases go on.
        val current = findTrendReportView(reportViews.value)?.dataFieldIds.orEmpty()
        // An existing field choice is never overwritten. Once fields are set, later calls return
        // here without persisting again.
        if (current.isNotEmpty()) return
        // With no trend view found, a new one is built from the arguments "trend" and "time".
        val base = findTrendReportView(reportViews.value) ?: ChangeReportView("trend", "time")
        val updated = base.copy(dataFieldIds = listOf(id))
        // Every view whose type matches "trend" in any case is removed before the updated view is
        // added at the end. For example, [table, Trend(no fields)] becomes [table, Trend([id])].
        val cleaned = reportViews.value.filter { !it.type.equals("trend", ignoreCase = true) }
        val nextViews = cleaned + updated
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
            nextReportViews = nextViews
        )
    }
}
