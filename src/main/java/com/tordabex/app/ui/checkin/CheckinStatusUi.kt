/*
 * Renders per-day check-in status as colored cells. Heatmap levels map to statuses, statuses map
 * to theme colors, and those colors fill cells in a two-row scrolling matrix and in a legend. The
 * matrix draws a date header row and a status row that share one ScrollState, so both rows scroll
 * together. A launched effect moves that shared state so today's column is centered once the rows
 * have been measured. Colors are read from AppColors and MaterialTheme, so the color functions
 * must run inside composition.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.tordabex.app.data.model.CheckinDetailCellStatus
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.theme.AppColors

import java.time.LocalDate

/**
 * Levels 2 and 3 both map to PARTIAL. Any value outside 1..4, including 0 or a negative number,
 * falls through to NONE, so this never produces ALLOWED_MISS.
 */
fun heatmapLevelToStatus(level: Int): CheckinDetailCellStatus = when (level) {
    4 -> CheckinDetailCellStatus.DONE
    3, 2 -> CheckinDetailCellStatus.PARTIAL
    1 -> CheckinDetailCellStatus.MISSED
    else -> CheckinDetailCellStatus.NONE
}

@Composable
fun checkinStatusColor(status: CheckinDetailCellStatus): Color = when (status) {
    CheckinDetailCellStatus.DONE -> AppColors.success.copy(alpha = 0.9f)
    CheckinDetailCellStatus.PARTIAL -> AppColors.warning.copy(alpha = 0.9f)
    CheckinDetailCellStatus.MISSED -> AppColors.danger.copy(alpha = 0.85f)
    // ALLOWED_MISS uses a fixed gray instead of a theme color, with a darker shade when
    // AppColors.isDark() is true.
    CheckinDetailCellStatus.ALLOWED_MISS -> if (AppColors.isDark()) Color(0xFF4B5563) else Color(0xFF9CA3AF)
    CheckinDetailCellStatus.NONE -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.85f)
}

@Composable
fun checkinStatusLabelColor(status: CheckinDetailCellStatus): Color = when (status) {
    // Only NONE gets a dimmed label color that follows the theme; every other status sits on a
    // saturated fill and uses white.
    CheckinDetailCellStatus.NONE -> if (AppColors.isDark()) Color.White.copy(alpha = 0.45f) else Color.Black.copy(alpha = 0.4f)
    else -> Color.White
}

/**
 * A plain clipped, filled square with no content, shared by the matrix and the legend so both show
 * the same colors for each status.
 */
@Composable
fun CheckinStatusCell(
    status: CheckinDetailCellStatus,
    size: Dp,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(6.dp),
) {
    Box(
        modifier
            .size(size)
            .clip(shape)
            .background(checkinStatusColor(status)),
    )
}

@Composable
fun CheckinDetailDateHeader(
    label: String,
    isToday: Boolean,
    cellSize: Dp,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(6.dp)
    // The header is 8dp taller than a status cell but has the same width, so the header columns
    // stay aligned with the cells below when both rows use the same gap.
    Box(
        modifier = modifier
            .size(width = cellSize, height = cellSize + 8.dp)
            .then(
                if (isToday) Modifier
                    .clip(shape)
                    .background(AppColors.accent.copy(alpha = 0.12f))
                else Modifier,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = if (isToday) AppColors.accent else AppColors.muted,
            fontWeight = if (isToday) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = MaterialTheme.typography.labelSmall.lineHeight,
        )
    }
}

/** 进入页面后横向滚动居中定位到今天列。 */
@Composable
fun CenterTodayHorizontalScrollEffect(
    dates: List<LocalDate>,
    today: LocalDate,
    scrollState: ScrollState,
    cellSize: Dp,
    cellGap: Dp,
    viewportWidth: Dp,
) {
    val density = LocalDensity.current
    val viewportPx = with(density) { viewportWidth.roundToPx() }
    // maxValue is one of the keys because it stays 0 until the row is measured. The effect reruns
    // once the real scroll range is known, and an earlier run is clamped to 0.
    LaunchedEffect(dates, today, scrollState.maxValue, viewportPx, cellSize, cellGap) {
        // Skips the work while the viewport has no usable width, because centering would be
        // meaningless.
        if (viewportPx <= 0) return@LaunchedEffect
        // If today is not in dates, the scroll position is left unchanged.
        val index = dates.indexOfFirst { it == today }
        if (index < 0) return@LaunchedEffect
        // Rounds one combined step rather than the cell and the gap separately, so the offset is
        // index times a single pixel step.
        val stepPx = with(density) { (cellSize + cellGap).roundToPx() }
        // For example, with a 30dp cell, a 4dp gap, density 1 and today at index 10, the step is
        // 34 and the center is 10*34+17 = 357px.
        val todayCenterPx = index * stepPx + stepPx / 2
        // Continuing the example, a 300px viewport gives 357-150 = 207. That value is clamped into
        // 0..maxValue so columns near either end scroll as far as they can.
        val targetScroll = (todayCenterPx - viewportPx / 2)
            .coerceAtLeast(0)
            .coerceAtMost(scrollState.maxValue)
        // Converts the absolute target into a relative move, because scrollBy takes a delta and
        // not a position.
        val delta = (targetScroll - scrollState.value).toFloat()
        if (delta != 0f) {
            // Jumps straight to the target without animation, inside an exclusive scroll block.
            scrollState.scroll {
                scrollBy(delta)
            }
        }
    }
}

/** 单项目打卡明细：两行横向滚动（上行日期、下行状态），今天所在列居中。 */
@Composable
fun CheckinItemRecordMatrix(
    dates: List<LocalDate>,
    today: LocalDate,
    statusForDate: (LocalDate) -> CheckinDetailCellStatus,
    modifier: Modifier = Modifier,
    scrollState: ScrollState = rememberScrollState(),
    cellSize: Dp = 30.dp,
    cellGap: Dp = 4.dp,
) {
    // BoxWithConstraints supplies maxWidth as the viewport width for the centering effect.
    BoxWithConstraints(modifier) {
        CenterTodayHorizontalScrollEffect(
            dates = dates,
            today = today,
            scrollState = scrollState,
            cellSize = cellSize,
            cellGap = cellGap,
            viewportWidth = maxWidth,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(cellGap),
            horizontalAlignment = Alignment.Start,
        ) {
            // Both rows attach the same scrollState, so scrolling either one moves the dates and
            // the statuses together.
            Row(
                modifier = Modifier.horizontalScroll(scrollState),
                horizontalArrangement = Arrangement.spacedBy(cellGap),
                verticalAlignment = Alignment.Top,
            ) {
                dates.forEach { date ->
                    val key = CheckinStats.toDateKey(date)
                    CheckinDetailDateHeader(
                        label = CheckinStats.formatDetailDateHeader(key, today),
                        isToday = date == today,
                        cellSize = cellSize,
                    )
                }
            }
            Row(
                modifier = Modifier.horizontalScroll(scrollState),
                horizontalArrangement = Arrangement.spacedBy(cellGap),
                verticalAlignment = Alignment.Top,
            ) {
                // statusForDate is called once per date on each recomposition of this row.
                dates.forEach { date ->
                    CheckinStatusCell(status = statusForDate(date), size = cellSize)
                }
            }
        }
    }
}

@Composable
fun CheckinStatusLegend(modifier: Modifier = Modifier, compact: Boolean = false) {
    // Compact mode shrinks the swatches and gaps and switches to circles.
    val cellSize = if (compact) 8.dp else 10.dp
    val gap = if (compact) 8.dp else 10.dp
    val cellShape: Shape = if (compact) CircleShape else RoundedCornerShape(2.dp)
    // The legend runs from NONE to DONE. It follows that fixed order, not the order of the enum.
    val items = listOf(
        "无计划" to CheckinDetailCellStatus.NONE,
        "允许缺卡" to CheckinDetailCellStatus.ALLOWED_MISS,
        "部分完成" to CheckinDetailCellStatus.PARTIAL,
        "未完成" to CheckinDetailCellStatus.MISSED,
        "已完成" to CheckinDetailCellStatus.DONE,
    )
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items.forEach { (label, status) ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CheckinStatusCell(status = status, size = cellSize, shape = cellShape)
                Text(
                    label,
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.muted,
                )
            }
        }
    }
}
