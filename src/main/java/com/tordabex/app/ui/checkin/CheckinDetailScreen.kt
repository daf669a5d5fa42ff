/*
 * Renders a check-in detail view: range chips, an item-filter summary and a status legend on top,
 * then a grid with one row per matrix row and one column per date. All data and selection state
 * are owned by the caller and passed in, and changes go back out through the callbacks. The only
 * local state is whether the filter sheet is open, plus two scroll positions. Header columns come
 * from the parsed `matrix.dates`, but each row draws its own `cells` list in order. The two line
 * up only when every row has one cell per parseable date. An empty `selectedItemIds` set means
 * every item is selected.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tordabex.app.data.model.CheckinDetailMatrix
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.HalfScreenSheet
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.theme.AppColors
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Stateless with respect to filtering. Toggling, select-all and clear only call back, so the
 * screen changes only when the caller recomposes it with new `selectedItemIds` and `matrix`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckinDetailScreen(
    items: List<CheckinItem>,
    matrix: CheckinDetailMatrix,
    range: CheckinStats.DetailRange,
    selectedItemIds: Set<String>,
    today: LocalDate,
    onBack: () -> Unit,
    onRangeChange: (CheckinStats.DetailRange) -> Unit,
    onToggleItem: (String) -> Unit,
    onSelectAllItems: () -> Unit,
    onClearItemFilter: () -> Unit
) {
    // The grid and the legend row each have their own scroll state. The date header and all item
    // rows sit inside the same scrolled Column, so they always scroll together and stay
    // column-aligned.
    val horizontalScroll = rememberScrollState()
    val legendScroll = rememberScrollState()
    val cell = 30.dp
    val labelWidth = 108.dp
    val spacing = 4.dp
    // Recomputed only when the `items` instance changes. Only items that pass
    // `CheckinStats.isNormalItem` are counted or offered in the filter sheet.
    val normalItems = remember(items) { items.filter { CheckinStats.isNormalItem(it) } }
    // With normal items a, b, c: the set {} gives true, {a, b, c} gives true and {a} gives false.
    // If there are no normal items, `all` is true, so the selection also counts as "all".
    val allItemsSelected = selectedItemIds.isEmpty() || normalItems.all { selectedItemIds.contains(it.id) }
    // The count uses `normalItems.size` in the all-selected case, so stray ids are not counted.
    // With normal items a, b, c, the set {a, b, c, x} reports 3, not 4.
    val selectedCount = if (allItemsSelected) normalItems.size else selectedItemIds.size
    // Held with `remember`, not `rememberSaveable`, so an open sheet closes again after a
    // configuration change.
    var showItemFilter by remember { mutableStateOf(false) }

    val visibleDates = remember(matrix.dates) {
        // Entries that `LocalDate.parse` rejects (anything not ISO-8601) are silently dropped.
        // This shortens the header row while the row cells keep their full length.
        matrix.dates.mapNotNull { raw -> runCatching { LocalDate.parse(raw) }.getOrNull() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { CheckinDetailTitle() },
                navigationIcon = { CheckinDetailBackIcon(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.95f))
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ModuleCard {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(legendScroll),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Same pattern: the call builds a composable lambda and then runs it
                        // inside this Row.
                        RangeOptionChips(range, onRangeChange)()
                        // This chip does not toggle anything itself. It is highlighted only when
                        // everything is selected, and tapping it opens the filter sheet.
                        LegendChip(label = "全部打卡", isSelected = allItemsSelected) { showItemFilter = true }
                    }
                    Spacer(Modifier.height(6.dp))
                    // Shows the total with the "all" wording when every normal item is selected,
                    // otherwise just the number of selected ids.
                    Text(
                        text = if (allItemsSelected) "已选：全部打卡（${selectedCount}项）" else "已选：${selectedCount}项",
                        style = MaterialTheme.typography.labelSmall,
                        color = AppColors.muted
                    )
                    Spacer(Modifier.height(6.dp))
                    CheckinStatusLegend(compact = true)
                }
            }
            Spacer(Modifier.height(8.dp))

            // An empty matrix gets a prompt to pick at least one item. `weight(1f)` lets the
            // placeholder take the remaining height so the text sits centred.
            if (matrix.rows.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Text("请选择至少一个打卡项", color = AppColors.muted)
                }
            } else {
                ModuleCard(modifier = Modifier.weight(1f)) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(horizontalScroll),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(spacing),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A blank of exactly `labelWidth`, with the same `spacing` as the item
                            // rows, so each date header sits above its cell column.
                            Spacer(modifier = Modifier.width(labelWidth))
                            visibleDates.forEach { date ->
                                CheckinDetailDateHeader(
                                    label = CheckinStats.formatDetailDateHeader(CheckinStats.toDateKey(date), today),
                                    isToday = date == today,
                                    cellSize = cell
                                )
                            }
                        }

                        matrix.rows.forEach { row ->
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(spacing),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // A fixed width with one ellipsized line keeps every row's first
                                // cell at the same x position, whatever the item name length.
                                Text(
                                    text = row.itemName,
                                    modifier = Modifier.width(labelWidth),
                                    style = MaterialTheme.typography.labelMedium,
                                    fontWeight = FontWeight.SemiBold,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // Cells are drawn strictly in list order with no date lookup.
                                // Position alone decides which header a status appears under.
                                row.cells.forEach { status ->
                                    CheckinStatusCell(status = status, size = cell)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Both dismiss and confirm only close the sheet. Chip taps have already been sent to the
    // caller, so there is nothing to commit or roll back.
    if (showItemFilter) {
        HalfScreenSheet(
            onDismiss = { showItemFilter = false },
            title = "筛选打卡项",
            confirmText = "完成",
            onConfirm = { showItemFilter = false },
            heightFraction = 0.55f,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                HapticTextButton(onClick = onSelectAllItems, content = CheckinDetailSelectAllLabel)
                // Clearing is disabled while everything is already selected, because an empty or
                // full selection already means "all".
                HapticTextButton(onClick = onClearItemFilter, enabled = !allItemsSelected, content = CheckinDetailClearLabel)
            }
            FlowChipGroup {
                // When the set is empty, every chip shows as selected. Tapping one then passes
                // that id to `onToggleItem`, and the caller decides what the new set becomes.
                normalItems.forEach { item ->
                    LegendChip(
                        label = item.name,
                        isSelected = selectedItemIds.isEmpty() || selectedItemIds.contains(item.id),
                        onClick = { onToggleItem(item.id) }
                    )
                }
            }
        }
    }
}

// 可点选的精简标签，用于范围切换与打卡项筛选。
@Composable
private fun LegendChip(label: String, isSelected: Boolean, onClick: () -> Unit) {
    // The chip uses the theme's small shape for its background. Selected chips get a 14% accent
    // tint with accent text, and others get an 8% gray tint with muted text.
    val shape = MaterialTheme.shapes.small
    // Modifier order matters here: `background` and `clickable` come before `padding`, so the tint
    // and the touch area both cover the padded size, not just the text.
    Row(
        modifier = Modifier
            .background(
                color = if (isSelected) AppColors.accent.copy(alpha = 0.14f) else Color.Gray.copy(alpha = 0.08f),
                shape = shape
            )
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A single ellipsized line keeps long item names from widening the chip beyond one line in
        // the flow layout.
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = if (isSelected) AppColors.accent else AppColors.muted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
