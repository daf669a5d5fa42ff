/*
 * Handles a click on a table layout size option. When the option is not already selected, it calls
 * persistSettings with the current highlight, arrow, view-mode and header-id values and this
 * option's size as the new layout. All shared state comes in as MutableState holders plus the
 * in-flight flag, so values are read at click time, not when the handler is built.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

/** onClick for a table layout size option: persists the given size unless it is already selected. */
internal class DeselectedSettingsPersist(
    private val selected: Boolean,
    private val size: String,
    private val highlightOutOfRangeRed: MutableState<Boolean>,
    private val showOutOfRangeArrow: MutableState<Boolean>,
    private val detailViewMode: MutableState<String>,
    private val tableHeaderItemDefId: MutableState<String?>,
    private val settingsPersistInFlight: AtomicBoolean,
    private val onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit,
    private val tableLayoutSize: MutableState<String>,
    private val reportViews: MutableState<List<ChangeReportView>>,
    private val showRecordTimeOfDay: MutableState<Boolean>,
    private val settingsError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Clicking the option that is already selected returns without calling persistSettings.
        if (!selected) {
            // No nextReportViews is passed, so that argument falls back to persistSettings's own
            // default.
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
                nextLayout = size
            )
        }
    }
}
