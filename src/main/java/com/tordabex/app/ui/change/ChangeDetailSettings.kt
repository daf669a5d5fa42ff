/*
 * Builds the display and table parts of a track's detail settings screen. `DisplaySettingsSection`
 * shows three switches, and `TableSettingsSection` picks timeline or table mode and, in table
 * mode, a header item and a size. Each handler gets the full set of shared `MutableState`s, the
 * `AtomicBoolean` and the `DisplaySettingsUpdate` callback. That way a change to one setting can
 * be written out together with the current values of all the others. The header and size controls
 * exist only while `detailViewMode` holds "table".
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.ChangeReportView
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shape of the single persistence callback shared by both sections: three booleans, two strings, a
 * nullable string, the report views and a callback taking a nullable string. Handlers pass it
 * along unchanged, so changing this signature affects every caller that receives
 * `onUpdateDisplaySettings`.
 */
internal typealias DisplaySettingsUpdate =
    (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit

/** The track's trend view: the first whose type is "trend" in any case. */
internal fun findTrendReportView(views: List<ChangeReportView>): ChangeReportView? =
    views.firstOrNull { it.type.equals("trend", ignoreCase = true) }

/** A trend may be timed by the record time or by a one-value item; not by images or long text. */
internal fun isTrendTimeFieldAllowed(itemType: String): Boolean = itemType != "image" && itemType != "text"

/**
 * The label takes all remaining width through `weight(1f)`, which pushes the switch to the row's
 * right edge.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), fontWeight = FontWeight.Medium)
        Switch(checked, onChange)
    }
}

/**
 * A `RowScope` extension so that `weight(1f)` applies and the cells of one row split its width
 * equally. A selected cell is filled with the accent at alpha 0.28 in dark theme or 0.16 in light,
 * with a 0.55 accent border. An unselected cell uses the surface variant at 0.55 with a faint
 * outline.
 */
@Composable
private fun RowScope.OptionCell(selected: Boolean, accent: Color, onClick: () -> Unit, label: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.weight(1f).clickableWithHaptic(onClick = onClick),
        shape = MaterialTheme.shapes.small,
        color = if (selected) accent.copy(alpha = if (AppColors.isDark()) 0.28f else 0.16f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        border = BorderStroke(1.dp, if (selected) accent.copy(alpha = 0.55f) else MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)),
        content = label,
    )
}

/** Highlight, arrow and time-of-day switches; each writes its own setting. */
@Composable
internal fun ColumnScope.DisplaySettingsSection(
    highlightOutOfRangeRed: MutableState<Boolean>,
    showOutOfRangeArrow: MutableState<Boolean>,
    settingsPersistInFlight: AtomicBoolean,
    onUpdateDisplaySettings: DisplaySettingsUpdate,
    detailViewMode: MutableState<String>,
    tableHeaderItemDefId: MutableState<String?>,
    tableLayoutSize: MutableState<String>,
    reportViews: MutableState<List<ChangeReportView>>,
    showRecordTimeOfDay: MutableState<Boolean>,
    settingsError: MutableState<String?>,
) {
    Text("显示设置", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    // The highlight and arrow switches each get a handler object built from every shared state,
    // not just their own flag.
    SwitchRow("超出范围标红", highlightOutOfRangeRed.value, ChangeDetailHighlightToggle(
        highlightOutOfRangeRed, settingsPersistInFlight, onUpdateDisplaySettings, detailViewMode, tableHeaderItemDefId,
        tableLayoutSize, reportViews, showRecordTimeOfDay, showOutOfRangeArrow, settingsError,
    ))
    SwitchRow("超出范围显示箭头", showOutOfRangeArrow.value, ChangeDetailOutOfRangeArrowToggle(
        highlightOutOfRangeRed, showOutOfRangeArrow, settingsPersistInFlight, onUpdateDisplaySettings, detailViewMode,
        tableHeaderItemDefId, tableLayoutSize, reportViews, showRecordTimeOfDay, settingsError,
    ))
    // The time-of-day switch calls `persistSettings` directly. It passes the current highlight and
    // arrow values unchanged, so only `nextShowTime` carries the new choice.
    SwitchRow("显示记录时刻", showRecordTimeOfDay.value) { checked ->
        persistSettings(
            settingsPersistInFlight, onUpdateDisplaySettings, detailViewMode, tableHeaderItemDefId, tableLayoutSize, reportViews,
            showRecordTimeOfDay, highlightOutOfRangeRed, showOutOfRangeArrow, settingsError,
            nextHighlight = highlightOutOfRangeRed.value, nextArrow = showOutOfRangeArrow.value, nextShowTime = checked,
        )
    }
}

/** Timeline or table; for the table its header item and size. */
@Composable
internal fun ColumnScope.TableSettingsSection(
    track: ChangeTrack,
    accent: Color,
    settingsPersistInFlight: AtomicBoolean,
    detailViewMode: MutableState<String>,
    tableHeaderItemDefId: MutableState<String?>,
    tableLayoutSize: MutableState<String>,
    reportViews: MutableState<List<ChangeReportView>>,
    showRecordTimeOfDay: MutableState<Boolean>,
    highlightOutOfRangeRed: MutableState<Boolean>,
    showOutOfRangeArrow: MutableState<Boolean>,
    onUpdateDisplaySettings: DisplaySettingsUpdate,
    settingsError: MutableState<String?>,
) {
    Text("详情视图", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only these two mode keys are offered; a cell counts as selected when `detailViewMode`
        // equals its key exactly.
        listOf("timeline" to "时间线", "table" to "表格").forEach { (mode, label) ->
            val selected = detailViewMode.value == mode
            OptionCell(selected, accent, ChangeDetailModeSelect(
                selected, mode, highlightOutOfRangeRed, showOutOfRangeArrow, settingsPersistInFlight, onUpdateDisplaySettings,
                detailViewMode, tableHeaderItemDefId, tableLayoutSize, reportViews, showRecordTimeOfDay, settingsError,
            )) { ChangeDetailModeLabel(selected, accent, label)() }
        }
    }
    // Returning here in timeline mode leaves only the mode choice on screen; header and size
    // controls are never composed for it.
    if (detailViewMode.value != "table") return
    Text("表头", fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 4.dp, bottom = 4.dp))
    // A "time" entry always comes first, followed by every non-image item keyed by its id. For
    // items A (number), B (image) and C (text), the options are time, A, C.
    val headerOptions = listOf("time" to "记录时间") + track.items.filter { it.itemType != "image" }.map { it.id to it.name }
    // Two cells per row, so the three options above give the rows [time, A] and [C].
    headerOptions.chunked(2).forEach { rowItems ->
        Row(Modifier.fillMaxWidth().padding(bottom = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            rowItems.forEach { (id, label) ->
                val selected = (tableHeaderItemDefId.value ?: "time") == id
                OptionCell(selected, accent, ChangeDetailIdSelect(
                    selected, id, highlightOutOfRangeRed, showOutOfRangeArrow, detailViewMode, settingsPersistInFlight,
                    onUpdateDisplaySettings, tableHeaderItemDefId, tableLayoutSize, reportViews, showRecordTimeOfDay, settingsError,
                )) { ChangeDetailIdLabel(selected, accent, label)() }
            }
            // A lone cell in the last row would otherwise stretch across the full width; the
            // spacer holds the empty half.
            if (rowItems.size == 1) Spacer(Modifier.weight(1f))
        }
    }
    Text("表格大小", fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 4.dp, bottom = 4.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Three fixed size keys. If `tableLayoutSize` holds any other value, no size cell appears
        // selected.
        listOf("small" to "小", "medium" to "中", "large" to "大").forEach { (size, label) ->
            val selected = tableLayoutSize.value == size
            OptionCell(selected, accent, DeselectedSettingsPersist(
                selected, size, highlightOutOfRangeRed, showOutOfRangeArrow, detailViewMode, tableHeaderItemDefId,
                settingsPersistInFlight, onUpdateDisplaySettings, tableLayoutSize, reportViews, showRecordTimeOfDay, settingsError,
            )) { SelectableLabelText(selected, accent, label)() }
        }
    }
}
