/*
 * Click handler for one view-mode option. Unless the option is already selected, it calls
 * persistSettings with the option's mode as the next view mode and resends the current highlight
 * and arrow values unchanged. The shared MutableState fields and the in-flight AtomicBoolean are
 * only forwarded, and the instance itself serves as the () -> Unit click callback.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

internal class ChangeDetailModeSelect(
    private val selected: Boolean,
    private val mode: String,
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
) : () -> Unit {
    override fun invoke() {
        // selected was fixed at construction, so when it is true the tap is ignored and nothing is
        // sent.
        if (!selected) {
            // nextHeaderId is omitted, so whatever default persistSettings declares for it
            // applies.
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
                nextViewMode = mode,
            )
        }
    }
}
