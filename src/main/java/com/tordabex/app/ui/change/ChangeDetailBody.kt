/*
 * Renders the change-detail settings screen as one scrolling column: cover, display settings,
 * table settings and trend report cards, with any settings error shown under them.
 * ChangeDetailBody does not create state. It takes hoisted MutableState holders and passes the
 * same instances to every section, so a value written in one card shows in the others on the next
 * recomposition. persistSettings reads and writes those same holders. It lets only one save run at
 * a time through an AtomicBoolean, applies the new values at once, calls the update callback, and
 * restores the previous values if the callback reports an error. defaultTrendDataFieldIds chooses
 * the starting trend selection from the number items.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.ui.components.ModuleCard
import java.util.concurrent.atomic.AtomicBoolean

internal class ChangeDetailBody(
    private val track: ChangeTrack,
    private val coverUploading: MutableState<Boolean>,
    private val coverPicker: androidx.activity.compose.ManagedActivityResultLauncher<
            androidx.activity.result.PickVisualMediaRequest,
            android.net.Uri?,
        >,
    private val accent: androidx.compose.ui.graphics.Color,
    private val context: android.content.Context,
    private val coverPreviewUrl: MutableState<String?>,
    private val onUpdateCover: (String?, String?, (String?) -> Unit) -> Unit,
    private val settingsError: MutableState<String?>,
    private val highlightOutOfRangeRed: MutableState<Boolean>,
    private val showOutOfRangeArrow: MutableState<Boolean>,
    private val settingsPersistInFlight: AtomicBoolean,
    private val onUpdateDisplaySettings:
        (
            Boolean,
            Boolean,
            Boolean,
            String,
            String?,
            String,
            List<com.tordabex.app.data.model.ChangeReportView>,
            (String?) -> Unit,
        ) -> Unit,
    private val detailViewMode: MutableState<String>,
    private val tableHeaderItemDefId: MutableState<String?>,
    private val tableLayoutSize: MutableState<String>,
    private val reportViews: MutableState<List<com.tordabex.app.data.model.ChangeReportView>>,
    private val showRecordTimeOfDay: MutableState<Boolean>,
    private val settingsVisible: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(inner: PaddingValues) {
        // Modifier order matters here: the incoming padding is applied outside verticalScroll, so
        // content scrolls inside those insets, while the later 16/8 dp padding sits inside the
        // scrolled content and scrolls with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The first card has no top padding; the next two add 8 dp and the trend card adds 10
            // dp, on top of the column's 4 dp spacing.
            ModuleCard {
                CoverSectionContent(
                    track = track,
                    coverUploadingState = coverUploading,
                    coverPicker = coverPicker,
                    accent = accent,
                    context = context,
                    coverPreviewUrlState = coverPreviewUrl,
                    onUpdateCover = onUpdateCover,
                    settingsErrorState = settingsError,
                )
            }
            ModuleCard(modifier = Modifier.padding(top = 8.dp)) {
                DisplaySettingsSection(
                    highlightOutOfRangeRed = highlightOutOfRangeRed,
                    showOutOfRangeArrow = showOutOfRangeArrow,
                    settingsPersistInFlight = settingsPersistInFlight,
                    onUpdateDisplaySettings = onUpdateDisplaySettings,
                    detailViewMode = detailViewMode,
                    tableHeaderItemDefId = tableHeaderItemDefId,
                    tableLayoutSize = tableLayoutSize,
                    reportViews = reportViews,
                    showRecordTimeOfDay = showRecordTimeOfDay,
                    settingsError = settingsError,
                )
            }
            ModuleCard(modifier = Modifier.padding(top = 8.dp)) {
                TableSettingsSection(
                    track = track,
                    accent = accent,
                    settingsPersistInFlight = settingsPersistInFlight,
                    detailViewMode = detailViewMode,
                    tableHeaderItemDefId = tableHeaderItemDefId,
                    tableLayoutSize = tableLayoutSize,
                    reportViews = reportViews,
                    showRecordTimeOfDay = showRecordTimeOfDay,
                    highlightOutOfRangeRed = highlightOutOfRangeRed,
                    showOutOfRangeArrow = showOutOfRangeArrow,
                    onUpdateDisplaySettings = onUpdateDisplaySettings,
                    settingsError = settingsError,
                )
            }
            // Only items whose itemType equals exactly "number" are offered to the trend section;
            // if none match, it gets an empty list, and the filter runs again on every
            // recomposition.
            val numberItemsForReport = track.items.filter { it.itemType == "number" }
            ModuleCard(
                modifier = Modifier.padding(top = 10.dp),
            ) {
                TrendReportSettingsSection(
                    track = track,
                    numberItemsForTrend = numberItemsForReport,
                    reportViews = reportViews,
                    settingsVisible = settingsVisible,
                    accent = accent,
                    settingsPersistInFlight = settingsPersistInFlight,
                    highlightOutOfRangeRed = highlightOutOfRangeRed,
                    showOutOfRangeArrow = showOutOfRangeArrow,
                    detailViewMode = detailViewMode,
                    tableHeaderItemDefId = tableHeaderItemDefId,
                    tableLayoutSize = tableLayoutSize,
                    showRecordTimeOfDay = showRecordTimeOfDay,
                    onUpdateDisplaySettings = onUpdateDisplaySettings,
                    settingsError = settingsError,
                )
            }
            // Shows the last failure recorded by persistSettings or passed to the cover section;
            // persistSettings sets it back to null at the start of each save, so the text
            // disappears when a new attempt begins.
            settingsError.value?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }

}

/**
 * The last five parameters default to the current state values, so a caller that changes only
 * highlight and arrow passes just those two, and the callback still receives the full set of seven
 * values with the rest unchanged.
 */
internal fun persistSettings(
        settingsPersistInFlight: AtomicBoolean,
        onUpdateDisplaySettings:
            (
                Boolean,
                Boolean,
                Boolean,
                String,
                String?,
                String,
                List<com.tordabex.app.data.model.ChangeReportView>,
                (String?) -> Unit,
            ) -> Unit,
        detailViewMode: MutableState<String>,
        tableHeaderItemDefId: MutableState<String?>,
        tableLayoutSize: MutableState<String>,
        reportViews: MutableState<List<com.tordabex.app.data.model.ChangeReportView>>,
        showRecordTimeOfDay: MutableState<Boolean>,
        highlightOutOfRangeRed: MutableState<Boolean>,
        showOutOfRangeArrow: MutableState<Boolean>,
        settingsError: MutableState<String?>,
        nextHighlight: Boolean,
        nextArrow: Boolean,
        nextViewMode: String = detailViewMode.value,
        nextHeaderId: String? = tableHeaderItemDefId.value,
        nextLayout: String = tableLayoutSize.value,
        nextReportViews: List<com.tordabex.app.data.model.ChangeReportView> = reportViews.value,
        nextShowTime: Boolean = showRecordTimeOfDay.value,
    ) {
        // If a save is already running, this call is dropped with no state change and no callback;
        // the flag is reset only inside the completion callback, so onUpdateDisplaySettings has to
        // call it before any later save can proceed.
        if (!settingsPersistInFlight.compareAndSet(false, true)) return
        // Records all seven current values before they are overwritten, so a failed save can
        // restore exactly what was shown before.
        val prevH = highlightOutOfRangeRed.value
        val prevA = showOutOfRangeArrow.value
        val prevT = showRecordTimeOfDay.value
        val prevViewMode = detailViewMode.value
        val prevHeaderId = tableHeaderItemDefId.value
        val prevLayout = tableLayoutSize.value
        val prevReportViews = reportViews.value
        // The UI is updated right away, before the outcome is known, so the new values appear
        // while the save is still running.
        highlightOutOfRangeRed.value = nextHighlight
        showOutOfRangeArrow.value = nextArrow
        showRecordTimeOfDay.value = nextShowTime
        detailViewMode.value = nextViewMode
        tableHeaderItemDefId.value = nextHeaderId
        tableLayoutSize.value = nextLayout
        reportViews.value = nextReportViews
        settingsError.value = null
        // The callback takes its arguments by position in this order (highlight, arrow, showTime,
        // viewMode, headerId, layout, reportViews), which is not the parameter order of
        // persistSettings, so a callback implementation must follow the order used here.
        onUpdateDisplaySettings(
            nextHighlight,
            nextArrow,
            nextShowTime,
            nextViewMode,
            nextHeaderId,
            nextLayout,
            nextReportViews,
        ) { err ->
            settingsPersistInFlight.set(false)
            // A null error means success and the new values stay. For example, if highlight goes
            // from true to false and the callback returns "failed", highlight is set back to true
            // and settingsError becomes "failed"; the in-flight flag is already cleared before
            // this rollback runs.
            if (err != null) {
                highlightOutOfRangeRed.value = prevH
                showOutOfRangeArrow.value = prevA
                showRecordTimeOfDay.value = prevT
                detailViewMode.value = prevViewMode
                tableHeaderItemDefId.value = prevHeaderId
                tableLayoutSize.value = prevLayout
                reportViews.value = prevReportViews
                settingsError.value = err
            }
        }
    }

    /** 默认单项数据：仅一项可报表时默认勾选它，否则不预选任何项 */
internal fun defaultTrendDataFieldIds(numberItemsForReport: List<ChangeItemDef>): List<String> {
        // For example, one number item with id "w" gives ["w"], while zero or two items give an
        // empty list.
        return if (numberItemsForReport.size == 1) listOf(numberItemsForReport.first().id) else emptyList()
    }
