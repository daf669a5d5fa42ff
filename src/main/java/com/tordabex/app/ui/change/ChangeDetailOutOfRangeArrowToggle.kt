/*
 * Works like the highlight toggle with the two flags swapped: the switch value becomes the arrow
 * flag, and the highlight flag is read from its state at call time. Every field is forwarded by
 * name to persistSettings, along with the same kind of shared states that the select callbacks in
 * this package pass.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Callback for a Boolean switch that resends the current red-highlight flag unchanged
 * and passes the switch value as the arrow flag.
 */
internal class ChangeDetailOutOfRangeArrowToggle(
    private val highlightOutOfRangeRed: MutableState<Boolean>,
    private val showOutOfRangeArrow: MutableState<Boolean>,
    private val settingsPersistInFlight: AtomicBoolean,
    private val onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit,
    private val detailViewMode: MutableState<String>,
    private val tableHeaderItemDefId: MutableState<String?>,
    private val tableLayoutSize: MutableState<String>,
    private val reportViews: MutableState<List<ChangeReportView>>,
    private val showRecordTimeOfDay: MutableState<Boolean>,
    private val settingsError: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Only the arrow changes here. nextViewMode and nextHeaderId are left out, so their
        // defaults in persistSettings apply, as in the highlight toggle.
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
            nextArrow = checked,
        )
    }
}
