/*
 * Renders the settings block where the user turns a trend report on or off and picks its time
 * field and its numeric data fields. All state arrives as MutableState holders shared with the
 * caller, plus an AtomicBoolean and a display-settings callback. The composable reads these to
 * decide what to draw and forwards the whole set, unchanged, to every helper it creates. The trend
 * configuration is looked up again from reportViews on each recomposition. A LaunchedEffect and
 * each switch toggle or chip click build a fresh helper object and invoke it at once, so no helper
 * instance outlives the event that made it.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeReportView
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Declared on ColumnScope so that its Text and Row children go straight into the caller's Column.
 * It returns nothing and acts only through the state holders and the helpers it invokes.
 * onUpdateDisplaySettings and settingsPersistInFlight are never called or read here; they are only
 * passed on to the helpers.
 */
@Composable
internal fun ColumnScope.TrendReportSettingsSection(
    numberItemsForTrend: List<ChangeItemDef>,
    reportViews: MutableState<List<ChangeReportView>>,
    settingsVisible: MutableState<Boolean>,
    highlightOutOfRangeRed: MutableState<Boolean>,
    showOutOfRangeArrow: MutableState<Boolean>,
    detailViewMode: MutableState<String>,
    tableHeaderItemDefId: MutableState<String?>,
    tableLayoutSize: MutableState<String>,
    settingsPersistInFlight: AtomicBoolean,
    onUpdateDisplaySettings: (Boolean, Boolean, Boolean, String, String?, String, List<ChangeReportView>, (String?) -> Unit) -> Unit,
    showRecordTimeOfDay: MutableState<Boolean>,
    settingsError: MutableState<String?>,
    track: ChangeTrack,
    accent: Color
) {
                        Text("显示报表", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        val muted = AppColors.muted
                        Text("可同时开启多种视图；趋势图显示在时间线上方", color = muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp, bottom = 4.dp))
                        // The switch position and whether the field pickers appear both depend
                        // only on whether reportViews currently holds a view that
                        // findTrendReportView matches.
                        val trendChecked = findTrendReportView(reportViews.value) != null
                        // The fallback view is built from "trend", "time" and the default data
                        // fields for the current number items. Inside the trendChecked block
                        // below, the lookup has already returned a stored view, so the chips there
                        // always read the stored configuration and never this fallback.
                        val trendView = findTrendReportView(reportViews.value) ?: ChangeReportView(
                            "trend",
                            "time",
                            defaultTrendDataFieldIds(numberItemsForTrend)
                        )
                        // The effect restarts, cancelling any run still in progress, when
                        // visibility, the trend flag or the list of number field IDs changes.
                        // Keying on the IDs rather than the item objects means a new list with the
                        // same IDs in the same order does not restart it, but a reordered list
                        // does.
                        LaunchedEffect(settingsVisible.value, trendChecked, numberItemsForTrend.map { it.id }) {
                            // run { invoke() } is just a call to invoke on the freshly built
                            // TrendColumnSync, with the same state holders the rest of this
                            // section uses.
                            TrendColumnSync(
                                trendChecked,
                                numberItemsForTrend,
                                settingsVisible,
                                reportViews,
                                highlightOutOfRangeRed,
                                showOutOfRangeArrow,
                                detailViewMode,
                                tableHeaderItemDefId,
                                tableLayoutSize,
                                settingsPersistInFlight,
                                onUpdateDisplaySettings,
                                showRecordTimeOfDay,
                                settingsError,
                            ).run { invoke() }
                        }
                        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("趋势图", Modifier.weight(1f), fontWeight = FontWeight.Medium)
                            // The switch shows trendChecked, which is derived from reportViews, so
                            // its position moves only after the handler (or something else)
                            // changes reportViews. Each toggle builds a new TrendToggleHandler and
                            // calls it with the requested state.
                            Switch(trendChecked, { checked ->
                                TrendToggleHandler(
                                    reportViews,
                                    numberItemsForTrend,
                                    highlightOutOfRangeRed,
                                    showOutOfRangeArrow,
                                    detailViewMode,
                                    tableHeaderItemDefId,
                                    tableLayoutSize,
                                    settingsPersistInFlight,
                                    onUpdateDisplaySettings,
                                    showRecordTimeOfDay,
                                    settingsError,
                                )(checked)
                            })
                        }
                        // The time and data pickers exist only while a trend view is stored.
                        // Turning the switch off removes them from composition, along with their
                        // click handlers.
                        if (trendChecked) {
                            Text("时间字段", fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 4.dp, bottom = 4.dp))
                            Text("不可选图片/视频、多行文字", color = muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(bottom = 4.dp))
                            // The built-in "time" option always comes first, followed by the
                            // permitted track items in track order. Example: with items A
                            // (permitted) and B (not permitted), the list is "time" then A, which
                            // gives one row of two chips.
                            val timeOptions = buildList {
                                add("time" to "记录时间")
                                // The filter uses isTrendTimeFieldAllowed on each item's type, so
                                // only those types can be offered as a time field.
                                track.items.filter { isTrendTimeFieldAllowed(it.itemType) }.forEach { add(it.id to it.name) }
                            }
                            // A null, empty or whitespace-only timeFieldId falls back to "time".
                            // Surrounding spaces are trimmed before the comparison below, so " w "
                            // matches an option whose id is "w".
                            val activeTimeField = trendView.timeFieldId?.trim().orEmpty().ifBlank { "time" }
                            val accentColor = accent
                            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Options are laid out two per row. For example, five options give
                                // rows of 2, 2 and 1.
                                timeOptions.chunked(2).forEach { rowItems ->
                                    Row(
                                        Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        // Each option is a Pair of id and display name,
                                        // destructured here.
                                        rowItems.forEach { (id, name) ->
                                            // The built-in "time" option also matches case-insensitively
                                            val activeTime = activeTimeField == id || (id == "time" && activeTimeField.equals("time", ignoreCase = true))
                                            // A selected chip uses the accent colour, at alpha
                                            // 0.28 in dark theme and 0.16 otherwise, with a
                                            // 0.55-alpha accent border. Unselected chips use the
                                            // faded surfaceVariant and outline colours.
                                            Surface(
                                                modifier = Modifier.weight(1f).clickableWithHaptic {
                                                    // The action captures activeTime and trendView as
                                                    // they were at this composition. A click is handled
                                                    // against the configuration that was on screen, not
                                                    // against any later change to reportViews.
                                                    SelectTrendViewAction(
                                                        selected = activeTime,
                                                        trendConfig = trendView,
                                                        id = id,
                                                        reportViews = reportViews,
                                                        highlightOutOfRangeRed = highlightOutOfRangeRed,
                                                        showOutOfRangeArrow = showOutOfRangeArrow,
                                                        detailViewMode = detailViewMode,
                                                        tableHeaderItemDefId = tableHeaderItemDefId,
                                                        tableLayoutSize = tableLayoutSize,
                                                        settingsPersistInFlight = settingsPersistInFlight,
                                                        onUpdateDisplaySettings = onUpdateDisplaySettings,
                                                        showRecordTimeOfDay = showRecordTimeOfDay,
                                                        settingsError = settingsError,
                                                    )()
                                                },
                                                shape = MaterialTheme.shapes.small,
                                                color = if (activeTime) accentColor.copy(alpha = if (AppColors.isDark()) 0.28f else 0.16f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                                                border = BorderStroke(1.dp, if (activeTime) accentColor.copy(alpha = 0.55f) else MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)),
                                            ) {
                                                // The label receives the same activeTime flag as the
                                                // Surface, so text styling and chip colour stay in
                                                // step.
                                                TrendViewLabel(activeTime, accentColor, name)
                                            }
                                        }
                                        // A lone chip in the last row would otherwise stretch
                                        // across the full width. The weighted Spacer keeps it at
                                        // half width, for example the third chip when there are
                                        // three options.
                                        if (rowItems.size == 1) Spacer(Modifier.weight(1f))
                                    }
                                }
                            }
                            Text("数据字段", fontWeight = FontWeight.Medium, modifier = Modifier.padding(top = 8.dp, bottom = 4.dp))
                            Text("仅数字字段，可多选；详情预览只显示第一个", color = muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(bottom = 4.dp))
                            // With no number fields there is nothing to pick, so only the message
                            // is shown. The fallback view above is then built from an empty list.
                            if (numberItemsForTrend.isEmpty()) {
                                Text("当前没有数字字段", color = AppColors.muted, style = MaterialTheme.typography.bodySmall)
                            } else {
                                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                    // Same two-per-row layout as the time options, but one chip
                                    // per number field, in the order of numberItemsForTrend.
                                    numberItemsForTrend.chunked(2).forEach { rowItems ->
                                        Row(
                                            Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                                            verticalAlignment = Alignment.Top,
                                        ) {
                                            // A chip counts as active when the stored view's
                                            // dataFieldIds, with null treated as empty, contains
                                            // the item's id. Several chips can therefore be active
                                            // at the same time.
                                            rowItems.forEach { item ->
                                                val active = trendView.dataFieldIds.orEmpty().contains(item.id)
                                                Surface(
                                                    modifier = Modifier.weight(1f).clickableWithHaptic {
                                                        // The action receives the tapped item, its current
                                                        // selection and the trend view from this
                                                        // composition, then runs immediately. Whether it
                                                        // adds or removes the field is decided inside it.
                                                        ToggleTrendFieldAction(
                                                        item = item,
                                                        selected = active,
                                                        trendConfig = trendView,
                                                        reportViews = reportViews,
                                                        highlightOutOfRangeRed = highlightOutOfRangeRed,
                                                        showOutOfRangeArrow = showOutOfRangeArrow,
                                                        detailViewMode = detailViewMode,
                                                        tableHeaderItemDefId = tableHeaderItemDefId,
                                                        tableLayoutSize = tableLayoutSize,
                                                        settingsPersistInFlight = settingsPersistInFlight,
                                                        onUpdateDisplaySettings = onUpdateDisplaySettings,
                                                        showRecordTimeOfDay = showRecordTimeOfDay,
                                                        settingsError = settingsError,
                                                    )()
                                                    },
                                                    shape = MaterialTheme.shapes.small,
                                                    color = if (active) accentColor.copy(alpha = if (AppColors.isDark()) 0.28f else 0.16f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                                                    border = BorderStroke(
                                                        1.dp,
                                                        if (active) accentColor.copy(alpha = 0.55f) else MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
                                                    ),
                                                ) {
                                                    TrendFieldLabel(item, active, accentColor)
                                                }
                                            }
                                            // Same half-width padding as the time picker. For
                                            // example, three number fields leave the third chip
                                            // alone in its row, beside a Spacer.
                                            if (rowItems.size == 1) Spacer(Modifier.weight(1f))
                                        }
                                    }
                                }
                            }
                        }
}
