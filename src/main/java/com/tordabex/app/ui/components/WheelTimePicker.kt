/*
 * Bottom-sheet pickers for a time of day, a calendar date and one entry of a string list, each
 * built from vertically scrolling wheels. Each sheet keeps its current choice in remembered int
 * states, shows it formatted above the wheels, and passes it to onConfirm only when the sheet's
 * confirm action runs. A wheel is a snapping LazyColumn with two padding items at each end, so its
 * first and last entries can reach the middle of a five-row window. centeredIndex turns the list's
 * layout into an entry index, and a snapshotFlow hands that index to the setter the sheet
 * supplied. Each wheel also scrolls itself to its starting entry when its list of values changes.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tordabex.app.ui.theme.AppColors
import java.time.LocalDate
import java.time.YearMonth
import kotlin.math.abs

/**
 * Row height of every wheel entry. With five visible rows a wheel window is 44 × 5 = 220 dp, and
 * the sheets give each wheel row 28 dp more, which NumberWheelColumn uses for its label and 6 dp
 * spacer above the window.
 */
private val WheelItemHeight = 44.dp
/**
 * An odd count, so one row sits in the middle with two above and two below. This matches the two
 * padding items at each list end and the minus(2) in centeredIndex.
 */
private const val WheelVisibleCount = 5

/**
 * Time picker with an hour wheel (0–23) and a minute wheel (0–59); confirm passes the pair as
 * (hour, minute). Out-of-range starting values are clamped, so initialHour 25 opens at 23 and
 * initialMinute -3 opens at 0.
 */
@Composable
fun TimeWheelSheet(
    initialHour: Int,
    initialMinute: Int,
    onDismiss: () -> Unit,
    onConfirm: (Int, Int) -> Unit,
    title: String = "选择可打卡时间"
) {
    val selectedHourState = remember { mutableIntStateOf(initialHour.coerceIn(0, 23)) }
    val selectedMinuteState = remember { mutableIntStateOf(initialMinute.coerceIn(0, 59)) }
    // Delegated reads make the sheet recompose when a state changes, which refreshes the time
    // text; the raw state objects go to the setters instead.
    val selectedHour by selectedHourState
    val selectedMinute by selectedMinuteState
    // onConfirm reads the states only when confirm runs, so it reports what the states hold then,
    // not the initial values.
    HalfScreenSheet(
        onDismiss = onDismiss,
        title = title,
        confirmText = "确定",
        onConfirm = { onConfirm(selectedHour, selectedMinute) },
        dismissText = "取消",
        heightFraction = 0.42f
    ) {
        Text(
            "上下滑动选择小时和分钟",
            style = MaterialTheme.typography.bodySmall,
            color = AppColors.muted
        )
        // %02d pads each part to two digits, so hour 7 and minute 5 show as 07:05.
        Text(
            """当前：%02d:%02d""".format(selectedHour, selectedMinute),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = AppColors.accent
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(WheelItemHeight * WheelVisibleCount + 28.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // remember without keys keeps one setter for the sheet's lifetime, bound to the same
            // state object. initialValue only chooses the starting scroll position, because
            // NumberWheelColumn rescrolls only when values changes.
            NumberWheelColumn(
                values = (0..23).toList(),
                initialValue = selectedHour,
                onValueChange = remember { TimeWheelSheetHourSetter(selectedHourState) },
                label = "时",
                modifier = Modifier.weight(1f)
            )
            Text(
                ":",
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .padding(top = 34.dp),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = AppColors.textPrimary
            )
            NumberWheelColumn(
                values = (0..59).toList(),
                initialValue = selectedMinute,
                onValueChange = remember { TimeWheelSheetMinuteSetter(selectedMinuteState) },
                label = "分",
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Date picker with year, month and day wheels. maxYear defaults to next year, computed from the
 * current date on each call, and the date that is shown and confirmed has its day clamped to the
 * month length.
 */
@Composable
fun DateWheelSheet(
    initialDate: LocalDate,
    onDismiss: () -> Unit,
    onConfirm: (LocalDate) -> Unit,
    title: String = "选择日期",
    minYear: Int = 2000,
    maxYear: Int = LocalDate.now().year + 1
) {
    // Swapped bounds collapse to one year: minYear 2030 with maxYear 2026 gives 2026..2026. This
    // keeps the coerceIn below from receiving an inverted range, which would throw.
    val safeMinYear = minOf(minYear, maxYear)
    val safeMaxYear = maxOf(maxYear, safeMinYear)

    val selectedYearState = remember {
        mutableIntStateOf(initialDate.year.coerceIn(safeMinYear, safeMaxYear))
    }
    val selectedMonthState = remember { mutableIntStateOf(initialDate.monthValue.coerceIn(1, 12)) }
    // The day starts unclamped. If the year was clamped into a non-leap year, 29 February leaves
    // day 29 above maxDay 28 until the effect below lowers it.
    val selectedDayState = remember { mutableIntStateOf(initialDate.dayOfMonth) }
    val selectedYear by selectedYearState
    val selectedMonth by selectedMonthState
    var selectedDay by selectedDayState

    // Recomputed only when the year or month changes; for example, February 2024 gives 29 and
    // April gives 30.
    val maxDay = remember(selectedYear, selectedMonth) {
        YearMonth.of(selectedYear, selectedMonth).lengthOfMonth()
    }
    // Lowers a day that no longer fits the month, so moving from 31 January to April stores 30 in
    // the state.
    LaunchedEffect(maxDay) {
        if (selectedDay > maxDay) selectedDay = maxDay
    }

    // The day is clamped here as well because this runs during composition, before the effect
    // above has lowered the state. LocalDate.of would throw for day 31 in a 30-day month.
    val date = remember(selectedYear, selectedMonth, selectedDay, maxDay) {
        LocalDate.of(selectedYear, selectedMonth, selectedDay.coerceIn(1, maxDay))
    }

    HalfScreenSheet(
        onDismiss = onDismiss,
        title = title,
        confirmText = "确定",
        onConfirm = { onConfirm(date) },
        dismissText = "取消",
        heightFraction = 0.48f
    ) {
        Text(
            "上下滑动选择年、月、日",
            style = MaterialTheme.typography.bodySmall,
            color = AppColors.muted
        )
        // Formats the clamped date rather than the raw day state, for example 2024-03-07.
        Text(
            """%04d-%02d-%02d""".format(date.year, date.monthValue, date.dayOfMonth),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = AppColors.accent
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(WheelItemHeight * WheelVisibleCount + 28.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The year wheel gets weight 1.2 against 1 for month and day, so it is the widest
            // column. It formats its values with DateWheelSheetValueFormat instead of the default.
            NumberWheelColumn(
                values = (safeMinYear..safeMaxYear).toList(),
                initialValue = selectedYear,
                onValueChange = remember { DateWheelSheetYearSetter(selectedYearState) },
                label = "年",
                modifier = Modifier.weight(1.2f),
                format = DateWheelSheetValueFormat
            )
            NumberWheelColumn(
                values = (1..12).toList(),
                initialValue = selectedMonth,
                onValueChange = remember { DateWheelSheetMonthSetter(selectedMonthState) },
                label = "月",
                modifier = Modifier.weight(1f)
            )
            // Rebuild the day wheel whenever the month length changes
            key(maxDay) {
                // Inside key, a new maxDay discards the old list state and the remembered setter.
                // The wheel then starts over with 1..maxDay and the clamped day in the middle,
                // instead of keeping a scroll position past the new end.
                NumberWheelColumn(
                    values = (1..maxDay).toList(),
                    initialValue = selectedDay.coerceIn(1, maxDay),
                    onValueChange = remember { DateWheelSheetDaySetter(selectedDayState) },
                    label = "日",
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Single-wheel sheet over any list of strings; the selection is an index into options, and confirm
 * reports that index.
 */
@Composable
fun TextWheelSheet(
    title: String,
    options: List<String>,
    initialIndex: Int,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
    hint: String = "上下滑动选择",
    heightFraction: Float = 0.42f
) {
    // An empty list draws nothing. Without this return, coerceIn(0, -1) below would throw.
    if (options.isEmpty()) return
    val selectedIndexState = remember {
        mutableIntStateOf(initialIndex.coerceIn(0, options.lastIndex))
    }
    val selectedIndex by selectedIndexState
    HalfScreenSheet(
        onDismiss = onDismiss,
        title = title,
        confirmText = "确定",
        onConfirm = { onConfirm(selectedIndex) },
        dismissText = "取消",
        heightFraction = heightFraction
    ) {
        Text(
            hint,
            style = MaterialTheme.typography.bodySmall,
            color = AppColors.muted
        )
        Text(
            options[selectedIndex],
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = AppColors.accent
        )
        // Passing the live selectedIndex as initialIndex relaunches the wheel's first effect
        // whenever the index changes. That effect scrolls only when the centred entry differs from
        // the index, so the wheel's own scrolling does not trigger a second scroll.
        TextWheelColumn(
            options = options,
            initialIndex = selectedIndex,
            onIndexChange = remember { TextWheelSheetSelectedIndexSetter(selectedIndexState) },
            modifier = Modifier
                .fillMaxWidth()
                .height(WheelItemHeight * WheelVisibleCount + 28.dp)
        )
    }
}

/**
 * String wheel: a snapping list with two padding items at each end, a two-line band marking the
 * middle row, and surface-coloured fades over the top and bottom two rows.
 */
@Composable
private fun TextWheelColumn(
    options: List<String>,
    initialIndex: Int,
    onIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    itemHeight: Dp = WheelItemHeight
) {
    // The first visible index equals the wanted entry because two padding items sit above it. With
    // initialIndex 3, lazy item 5, which is entry 3, lands in the middle. coerceAtLeast(0) covers
    // a lastIndex of -1 for an empty list.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = initialIndex.coerceIn(0, options.lastIndex.coerceAtLeast(0))
    )
    // Makes flings settle on an item boundary instead of stopping between rows.
    val snapBehavior = rememberSnapFlingBehavior(listState)

    // centeredIndex has no upper clamp, so a centre on a trailing padding item gives an index
    // outside options.indices, and that case also triggers the scroll.
    LaunchedEffect(options, initialIndex) {
        val target = initialIndex.coerceIn(0, options.lastIndex.coerceAtLeast(0))
        if (centeredIndex(listState) !in options.indices ||
            centeredIndex(listState) != target
        ) {
            // scrollToItem puts target at the top of the list, and the two leading padding items
            // then bring entry target to the middle.
            listState.scrollToItem(target)
        }
    }

    // snapshotFlow re-evaluates the block built from listState as scrolling changes the layout,
    // and emits only values that differ from the last one. The effect is keyed on options, so a
    // new list restarts collection with a collector built from that list.
    LaunchedEffect(listState, options) {
        snapshotFlow(TextWheelColumnCenteredIndex(listState)).collect(TextWheelColumnIndexFlow(options, onIndexChange))
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxSize(),
            flingBehavior = snapBehavior,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Exactly two padding items at each end. centeredIndex subtracts 2 for the leading
            // pair, so changing this count needs the same change there.
            items(2) { with(TextWheelColumnSpacer(itemHeight)) { invoke(it) } }
            items(options.size) { TextWheelColumnItemContent(options, listState, itemHeight)(this, it) }
            items(2) { TextWheelColumnSpacerContent(itemHeight)(this, it) }
        }
        // A band one item tall, centred in the box, with a line at its top and bottom, marks the
        // selected row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .align(Alignment.Center)
        ) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.55f))
            Spacer(Modifier.weight(1f))
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.55f))
        }
        // Two rows tall, fading from opaque surface to transparent so the outer rows fade out; the
        // bottom box mirrors it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight * 2)
                .align(Alignment.TopCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            MaterialTheme.colorScheme.surface,
                            MaterialTheme.colorScheme.surface.copy(alpha = 0f)
                        )
                    )
                )
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight * 2)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            MaterialTheme.colorScheme.surface.copy(alpha = 0f),
                            MaterialTheme.colorScheme.surface
                        )
                    )
                )
        )
    }
}

/**
 * Integer wheel with a label on top. It locates initialValue by value, not by position, so a value
 * missing from values makes indexOf return -1, which maps to entry 0.
 */
@Composable
private fun NumberWheelColumn(
    values: List<Int>,
    initialValue: Int,
    label: String,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    itemHeight: Dp = WheelItemHeight,
    format: (Int) -> String = NumberWheelColumnFormat
) {
    // Same offset rule as the text wheel. For hours with initialValue 9, first visible lazy item 9
    // puts lazy item 11, which is hour 9, in the middle of the 220 dp window.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = values.indexOf(initialValue).coerceAtLeast(0)
    )
    val snapBehavior = rememberSnapFlingBehavior(listState)

    // Keyed only on values, so a later change to initialValue alone does not rescroll. The check
    // compares the centred value, not the index, with initialValue.
    LaunchedEffect(values) {
        val target = values.indexOf(initialValue).coerceAtLeast(0)
        if (centeredIndex(listState) !in values.indices ||
            values.getOrNull(centeredIndex(listState)) != initialValue
        ) {
            listState.scrollToItem(target)
        }
    }

    LaunchedEffect(listState, values) {
        // Each distinct centred index goes to a collector built from values and onValueChange.
        snapshotFlow(NumberWheelColumnCenteredIndex(listState)).collect(NumberWheelColumnValueFlow(values, onValueChange))
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = AppColors.muted
        )
        Spacer(Modifier.height(6.dp))
        // Exactly five rows tall, so the middle row begins 88 dp from the top, after two 44 dp
        // rows.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight * WheelVisibleCount),
            contentAlignment = Alignment.Center
        ) {
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                flingBehavior = snapBehavior,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                items(2) { with(NumberWheelColumnLeadingSpacer(itemHeight)) { invoke(it) } }
                items(values.size) { with(NumberWheelColumnItem(values, listState, itemHeight, format)) { invoke(it) } }
                items(2) { with(NumberWheelColumnTrailingSpacer(itemHeight)) { invoke(it) } }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight)
                    .align(Alignment.Center)
            ) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.55f))
                Spacer(Modifier.weight(1f))
                HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.55f))
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight * 2)
                    .align(Alignment.TopCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                MaterialTheme.colorScheme.surface,
                                MaterialTheme.colorScheme.surface.copy(alpha = 0f)
                            )
                        )
                    )
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(itemHeight * 2)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                MaterialTheme.colorScheme.surface.copy(alpha = 0f),
                                MaterialTheme.colorScheme.surface
                            )
                        )
                    )
            )
        }
    }
}

// Index of the entry nearest the viewport centre, not counting the two leading padding items
internal fun centeredIndex(listState: LazyListState): Int {
    val layoutInfo = listState.layoutInfo
    val visible = layoutInfo.visibleItemsInfo
    // Before the first layout, or when no item is visible, it reports 0, the first entry.
    if (visible.isEmpty()) return 0
    // Centre of the viewport in pixels; for example, offsets 0 to 660 give 330.
    val center = layoutInfo.viewportStartOffset +
        (layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset) / 2
    // Picks the visible item whose midpoint is closest to that centre, then drops the two leading
    // padding items. With 132 px rows, lazy item 4 at offset 264 has its midpoint at 330, distance
    // 0, giving entry 2. A leading padding item clamps to 0, but there is no upper clamp.
    return visible.minBy { info ->
        abs(info.offset + info.size / 2 - center)
    }.index.minus(2).coerceAtLeast(0)
}
