/*
 * Turns a Boolean switch change into a settings update by passing the new red-highlight value to
 * persistSettings, together with the shared MutableState fields that hold the other display
 * settings. The instance is itself the (Boolean) -> Unit callback, so it can be given straight to
 * a switch as its change handler.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.ChangeReportView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * It holds references to the states, not copies of their values, so each call reads what they
 * contain at that moment.
 */
internal class ChangeDetailHighlightToggle(
    private val highlightOutOfRangeRed: MutableState<Boolean>,
    private val settingsPersistInFlight: AtomicBoolean,
    private val onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit,
    private val detailViewMode: MutableState<String>,
    private val tableHeaderItemDefId: MutableState<String?>,
    private val tableLayoutSize: MutableState<String>,
    private val reportViews: MutableState<List<ChangeReportView>>,
    private val showRecordTimeOfDay: MutableState<Boolean>,
    private val showOutOfRangeArrow: MutableState<Boolean>,
    private val settingsError: MutableState<String?>,
) : (Boolean) -> Unit {
    /**
     * nextViewMode and nextHeaderId are not passed, so the defaults that persistSettings declares
     * for them apply.
     */
    override fun invoke(checked: Boolean) {
        // The switch value goes in as the highlight, while the arrow is resent unchanged from its
        // current state.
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
            nextHighlight = checked,
            nextArrow = showOutOfRangeArrow.value,
        )
    }
}
