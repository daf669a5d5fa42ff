/*
 * Click handler for one header-item option. When the option is not already selected, it asks
 * persistSettings to store the given id as the next header id. The current highlight, arrow and
 * view-mode values are resent unchanged, and the other states and the in-flight flag are only
 * forwarded.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * selected is a plain Boolean fixed when the instance is built, so it reflects the option's state
 * when it was created, not at click time.
 */
internal class ChangeDetailIdSelect(
    private val selected: Boolean,
    private val id: String,
    private val highlightOutOfRangeRed: MutableState<Boolean>,
    private val showOutOfRangeArrow: MutableState<Boolean>,
    private val detailViewMode: MutableState<String>,
    private val settingsPersistInFlight: AtomicBoolean,
    private val onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit,
    private val tableHeaderItemDefId: MutableState<String?>,
    private val tableLayoutSize: MutableState<String>,
    private val reportViews: MutableState<List<ChangeReportView>>,
    private val showRecordTimeOfDay: MutableState<Boolean>,
    private val settingsError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Clicking the option that is already selected sends nothing, so repeated taps on it cause
        // no update.
        if (!selected) {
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
                nextHeaderId = id,
            )
        }
    }
}
