/*
 * Shows a track's trend page. It fetches trend records for a chosen date range one page at a time,
 * groups each number field's values into day buckets, and draws one scrollable line chart per
 * field, with an optional chart turned on its side to fill the screen. The range and bucket
 * choices live in a ChangeTrendPrefs snapshot held in Compose state, and persist writes every
 * change back to prefs. A change to the range keys refetches page 1 through reload, while
 * changeTrendReportPageLoadMore appends older pages while hasMore is true. Both drop a response
 * whose range no longer matches the current snapshot. Chart points are recomputed from the raw
 * items on every recomposition, so changing the bucket size needs no network call.
 */
package com.tordabex.app.ui.change

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.patrykandpatrick.vico.compose.axis.horizontal.rememberBottomAxis
import com.patrykandpatrick.vico.compose.axis.vertical.rememberStartAxis
import com.patrykandpatrick.vico.compose.chart.Chart
import com.patrykandpatrick.vico.compose.chart.line.lineChart
import com.patrykandpatrick.vico.compose.chart.line.lineSpec
import com.patrykandpatrick.vico.compose.chart.scroll.ChartScrollState
import com.patrykandpatrick.vico.compose.chart.scroll.rememberChartScrollSpec
import com.patrykandpatrick.vico.compose.component.textComponent
import com.patrykandpatrick.vico.core.axis.AxisPosition
import com.patrykandpatrick.vico.core.axis.formatter.AxisValueFormatter
import com.patrykandpatrick.vico.core.entry.entryModelOf
import com.patrykandpatrick.vico.core.entry.entryOf
import com.patrykandpatrick.vico.core.scroll.InitialScroll
import com.tordabex.app.data.ApiException
import com.tordabex.app.data.ChangeRepository
import com.tordabex.app.data.ChangeTrendPrefs
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrendPointItemDto
import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.app.ui.components.DateWheelSheet
import com.tordabex.app.ui.components.HapticFilterChip
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Saves the user's choice for this track and shows it at once. */
internal fun persist(
    prefs: ChangeTrendPrefs,
    track: ChangeTrack,
    snapshotState: MutableState<ChangeTrendPrefs.Snapshot>,
    next: ChangeTrendPrefs.Snapshot,
) {
    // The state is set before saving, so the UI shows the choice without waiting for the write. If
    // the new snapshot changes a range key, the LaunchedEffect in ChangeTrendReportPage refetches.
    snapshotState.value = next
    // The snapshot is stored per track id, so each track keeps its own range and bucket choice.
    prefs.save(track.id, next)
}

/**
 * The ApiException message is tried first, then the exception's own message, then a fixed fallback
 * text, so the error row never shows null.
 */
private fun trendError(e: Exception) = (e as? ApiException)?.message ?: e.message ?: "加载失败"

/** True while the chosen range still resolves to [from]..[to]. */
private fun rangeStill(prefs: ChangeTrendPrefs, snapshot: MutableState<ChangeTrendPrefs.Snapshot>, from: LocalDate, to: LocalDate): Boolean {
    // The range is resolved again from the snapshot's current value, not the one the request
    // started with. For example, if a request for the last 30 days is in flight and the user
    // switches to 7 days, `f` differs from `from`, and the caller drops the stale result.
    val (f, t) = prefs.resolveRange(snapshot.value)
    return f == from && t == to
}

/** Loads the newest page of the chosen range again; older pages come through load more. */
internal fun reload(
    scope: CoroutineScope,
    prefs: ChangeTrendPrefs,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    snapshotState: MutableState<ChangeTrendPrefs.Snapshot>,
    context: Context,
    track: ChangeTrack,
    rawItems: MutableState<List<ChangeTrendPointItemDto>>,
    page: MutableIntState,
    hasMore: MutableState<Boolean>,
) {
    // The range is captured before the coroutine starts, so rangeStill can compare it with the
    // range that is current when the response arrives.
    val (from, to) = prefs.resolveRange(snapshotState.value)
    // The loading flag is set and the old error cleared before launching, so the screen shows
    // progress at once and no stale error stays up during the retry.
    loading.value = true
    error.value = null
    scope.launch {
        try {
            // Page 1 is always requested here, because a reload starts over. A new
            // ChangeRepository is built from the context on each call.
            val res = ChangeRepository(context).listTrendPoints(
                track.id, ChangeTrendPrefs.formatDate(from), ChangeTrendPrefs.formatDate(to), 1,
            )
            // A response for an outdated range returns without touching the list. The finally
            // block still runs and clears the loading flag.
            if (!rangeStill(prefs, snapshotState, from, to)) return@launch
            // The list is replaced, not appended to. page and hasMore follow the server's answer,
            // so a later load more continues from this page.
            rawItems.value = res.items
            page.intValue = res.page
            hasMore.value = res.hasMore
        } catch (e: Exception) {
            // On failure, rawItems, page and hasMore keep their previous values. Only the error
            // row appears, and its retry button runs a reload.
            error.value = trendError(e)
        } finally {
            // This runs on success, failure and the early stale return alike, so the loading flag
            // cannot stay stuck on true.
            loading.value = false
        }
    }
}

/** Adds the next older page, skipping records already held; nothing while a load runs or none is left. */
internal fun changeTrendReportPageLoadMore(
    scope: CoroutineScope,
    hasMore: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    prefsStore: ChangeTrendPrefs,
    snapshot: MutableState<ChangeTrendPrefs.Snapshot>,
    context: Context,
    track: ChangeTrack,
    page: MutableIntState,
    rawItems: MutableState<List<ChangeTrendPointItemDto>>,
) {
    // Load more does nothing when no page is left, when a page is already loading, or while a full
    // reload is running. That last check keeps a page from being appended while a reload replaces
    // the list.
    if (!hasMore.value || loadingMore.value || loading.value) return
    // The range is captured here for the same stale check as in reload.
    val (from, to) = prefsStore.resolveRange(snapshot.value)
    loadingMore.value = true
    scope.launch {
        try {
            // The next page number is the held page plus one. For example, with page 2 held, page
            // 3 is requested.
            val res = ChangeRepository(context).listTrendPoints(
                track.id, ChangeTrendPrefs.formatDate(from), ChangeTrendPrefs.formatDate(to), page.intValue + 1,
            )
            // A result for a range the user has since left is dropped. loadingMore is still
            // cleared in finally.
            if (!rangeStill(prefsStore, snapshot, from, to)) return@launch
            // Only non-null record ids go into the set. Items without an id can never be
            // recognised as duplicates.
            val held = rawItems.value.mapNotNull { it.recordId }.toHashSet()
            // New items whose id is already held are skipped, and items with a null id are always
            // kept. For example, held {a, b} and a response [b, c, null] appends c and the null-id
            // item.
            rawItems.value = rawItems.value + res.items.filter { it.recordId == null || it.recordId !in held }
            // page and hasMore advance only after a successful, current append, so a failed
            // attempt asks for the same page again.
            page.intValue = res.page
            hasMore.value = res.hasMore
        } catch (_: Exception) {
            // The button stays, so another scroll or tap tries again.
        } finally {
            // The flag is cleared on every path, which re-enables the guard at the top for the
            // next attempt.
            loadingMore.value = false
        }
    }
}

/**
 * One point per bucket of [bucketDays] days counted from [from]: the mean of the field's values in it,
 * oldest first.
 */
internal fun changeTrendPoints(items: List<ChangeTrendPointItemDto>, fieldId: String, from: LocalDate, bucketDays: Int): List<ChangeTrendPoint> =
    items.mapNotNull { item ->
        val date = ChangeTrendPrefs.parseDate(item.recordDate) ?: return@mapNotNull null
        // Only the first value whose itemDefId matches the field is used. Records with an
        // unparseable date or no number for this field are dropped before grouping.
        val v = item.values.firstOrNull { it.itemDefId == fieldId }?.numberValue ?: return@mapNotNull null
        date to v
    }.groupBy { (date, _) -> Math.floorDiv(date.toEpochDay() - from.toEpochDay(), bucketDays.toLong()) }
        .toSortedMap()
        .map { (_, values) ->
            val start = values.minOf { it.first }
            // The mean is taken over all of a bucket's values. For example, 60.0 and 61.0 give
            // 60.5. The label and x order come from the bucket's earliest actual record date, not
            // from the bucket's nominal start day.
            val mean = values.map { it.second }.average()
            // Bucket keys come from floorDiv of the day offset from `from`, sorted ascending so
            // points run oldest first. With from = Jan 1 and 7-day buckets, Jan 9 (offset 8) falls
            // in bucket 1, and Dec 30 (offset -2) falls in bucket -1 rather than 0. bucketDays
            // must be positive, because floorDiv by zero throws.
            ChangeTrendPoint(
                label = ChangeTrendPrefs.formatDate(start),
                dateShort = "${start.monthValue}/${start.dayOfMonth}",
                valueLabel = ChangeFormatters.formatNumber(mean),
                value = mean,
                sortEpochDay = start.toEpochDay(),
            )
        }

/** A line of [points], scrolled to the newest; nearing the start asks for older data. */
@Composable
internal fun ScrollableTrendChart(
    points: List<ChangeTrendPoint>,
    accent: Color,
    pointSpacingDp: Dp,
    onLoadMoreWhenNearStart: () -> Unit,
    chartHeight: Dp,
    modifier: Modifier = Modifier,
) {
    // Each point's x is its list index, not its date, so points are evenly spaced whatever the
    // gaps between buckets. The model is rebuilt only when the points list changes.
    val model = remember(points) { entryModelOf(points.mapIndexed { i, p -> entryOf(i, p.value) }) }
    // The scroll state is created once per composition of this chart and is shared between the
    // Chart and the listener registration below.
    val scrollState = remember { ChartScrollState() }
    // A new listener is made whenever the callback passed in is a different object. That change
    // restarts the DisposableEffect below.
    val listener = remember(onLoadMoreWhenNearStart) { NearStartScrollListener(onLoadMoreWhenNearStart) }
    // This registers the listener and re-registers it when the scroll state or listener changes.
    // Compose calls the returned ScrollListenerDisposable when the chart leaves the screen or a
    // key changes.
    DisposableEffect(scrollState, listener) {
        scrollState.registerScrollListener(listener)
        ScrollListenerDisposable(scrollState, listener)
    }
    // Each point's value, as a Float, is paired with its preformatted label, in point order, for
    // the data label formatter.
    val labels = remember(points) { TrendPointValueLabelFormatter(points.map { it.value.toFloat() to it.valueLabel }) }
    // The bottom axis turns an x index back into that point's short month/day text. An
    // out-of-range x gives an empty label. InitialScroll.End opens the chart at the newest point,
    // because points are ordered oldest first.
    Chart(
        chart = lineChart(
            lines = listOf(lineSpec(lineColor = accent, dataLabel = textComponent(color = AppColors.textSecondary), dataLabelValueFormatter = labels)),
            spacing = pointSpacingDp,
        ),
        model = model,
        modifier = modifier.fillMaxWidth().height(chartHeight),
        startAxis = rememberStartAxis(),
        bottomAxis = rememberBottomAxis(
            valueFormatter = AxisValueFormatter<AxisPosition.Horizontal.Bottom> { x, _ -> points.getOrNull(x.toInt())?.dateShort.orEmpty() },
        ),
        chartScrollSpec = rememberChartScrollSpec(initialScroll = InitialScroll.End),
        chartScrollState = scrollState,
    )
}

/** The trend page of a track: range, bucket size and one chart per chosen number item. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChangeTrendReportPage(track: ChangeTrack, fieldIds: List<String>, accent: Color, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The prefs object is created once per composition of the page and reused by every handler
    // below.
    val prefs = remember { ChangeTrendPrefs(context) }
    // The snapshot is reloaded from prefs only when the track id changes. Otherwise it lives in
    // state and is changed through persist.
    val snapshot = remember(track.id) { mutableStateOf(prefs.load(track.id)) }
    // Loading starts as true, so the first frame shows a loading state before the LaunchedEffect
    // has run.
    val loading = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val rawItems = remember { mutableStateOf<List<ChangeTrendPointItemDto>>(emptyList()) }
    // page holds the last page number received, and load more requests page + 1.
    val page = remember { mutableIntStateOf(1) }
    val hasMore = remember { mutableStateOf(false) }
    // An empty string means no landscape chart is open. Any other value is matched against the
    // field ids when deciding whether to show the overlay.
    val landscapeFieldId = remember { mutableStateOf("") }
    // null means the date sheet is closed. "from" or "to" picks which end of the custom range the
    // sheet edits.
    val datePickerTarget = remember { mutableStateOf<String?>(null) }
    // The effect is keyed only on the range fields, so changing the bucket size does not refetch.
    // Only the grouping in changeTrendPoints changes.
    LaunchedEffect(snapshot.value.rangeKey, snapshot.value.customFrom, snapshot.value.customTo) {
        ChangeTrendReloadAction(scope, prefs, loading, error, snapshot, context, track, rawItems, page, hasMore)()
    }
    // from and to are resolved on every recomposition from the current snapshot. They feed the
    // date buttons, the date sheet and the bucket origin.
    val (from, to) = prefs.resolveRange(snapshot.value)
    val bucket = prefs.resolveDimensionDays(snapshot.value)
    // Only number items whose id is in fieldIds are shown, in the track's item order, not the
    // order of fieldIds.
    val fields = track.items.filter { it.itemType == "number" && it.id in fieldIds }
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text("${track.name} · 趋势", fontWeight = FontWeight.SemiBold) },
                navigationIcon = { HapticIconButton(onClick = onDismiss, content = changeTrendReportBackIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each range chip is selected by comparing its key with the snapshot's rangeKey. A tap
            // goes through the ChangeTrendKeyChanged handler.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val onRange = ChangeTrendKeyChanged(snapshot, prefs, track)
                ChangeTrendPrefs.RANGE_OPTIONS.forEach { (key, label) ->
                    HapticFilterChip(selected = snapshot.value.rangeKey == key, onClick = { onRange(key) }, label = { Text(label) })
                }
            }
            // The start and end buttons appear only for the custom range. Each one opens the date
            // sheet by setting datePickerTarget.
            if (snapshot.value.rangeKey == ChangeTrendPrefs.RANGE_CUSTOM) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    HapticTextButton(onClick = ChangeTrendFromDateSelector(datePickerTarget)) { Text("从 ${ChangeTrendPrefs.formatDate(from)}", color = accent) }
                    HapticTextButton(onClick = ChangeTrendToDateSelector(datePickerTarget)) { Text("至 ${ChangeTrendPrefs.formatDate(to)}", color = accent) }
                }
            }
            // The bucket-size chips work like the range chips, against dimensionKey.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val onDimension = ChangeTrendTrackFieldChanged(snapshot, prefs, track)
                ChangeTrendPrefs.DIMENSION_OPTIONS.forEach { (key, label) ->
                    HapticFilterChip(selected = snapshot.value.dimensionKey == key, onClick = { onDimension(key) }, label = { Text(label) })
                }
            }
            // The custom bucket row offers every day count from 2 through 31.
            if (snapshot.value.dimensionKey == ChangeTrendPrefs.DIM_CUSTOM) {
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    (2..31).forEach { days ->
                        Box(Modifier.clickableWithHaptic(onClick = ChangeTrendDaysSelected(days, snapshot, prefs, track))) {
                            // A day count is highlighted when it equals the bucket size currently
                            // resolved from the snapshot.
                            ChangeTrendDaysLabel(days, bucket == days, accent)()
                        }
                    }
                }
            }
            // The error row appears only while an error text is set. Its retry button is built
            // from the same arguments as the initial load in the LaunchedEffect.
            error.value?.let { err ->
                Row {
                    Text(err, color = AppColors.danger, modifier = Modifier.weight(1f))
                    HapticTextButton(onClick = ChangeTrendReloadAction(scope, prefs, loading, error, snapshot, context, track, rawItems, page, hasMore)) {
                        ChangeTrendRetryLabel(accent)(this)
                    }
                }
            }
            // Each field gets its own card. Its points are regrouped from the shared rawItems on
            // every recomposition, and the title is the name plus the unit when the unit is not
            // blank.
            fields.forEach { item ->
                ModuleCard {
                    ChangeTrendReportPageContent(
                        points = changeTrendPoints(rawItems.value, item.id, from, bucket),
                        accent = accent,
                        title = listOfNotNull(item.name, item.unit?.ifBlank { null }).joinToString(" · "),
                        fieldId = item.id,
                        landscapeFieldId = landscapeFieldId,
                        scope = scope,
                        hasMore = hasMore,
                        loadingMore = loadingMore,
                        loading = loading,
                        prefsStore = prefs,
                        snapshot = snapshot,
                        context = context,
                        track = track,
                        page = page,
                        rawItems = rawItems,
                    )()
                }
            }
            // The load more button is shown only while the server reports more pages. Its label
            // takes loadingMore, so it can show the in-flight state.
            if (hasMore.value) {
                HapticTextButton(
                    onClick = ChangeTrendLoadMoreAction(scope, hasMore, loadingMore, loading, prefs, snapshot, context, track, page, rawItems),
                    modifier = Modifier.fillMaxWidth(),
                ) { ChangeTrendLoadingMoreLabel(accent, loadingMore)(this) }
            }
        }
    }
    // Confirming either end switches to the custom range and fills the other end from the
    // currently resolved range. For example, on a preset range, picking a new start keeps the
    // preset's end as customTo.
    datePickerTarget.value?.let { target ->
        DateWheelSheet(
            initialDate = if (target == "from") from else to,
            onDismiss = { datePickerTarget.value = null },
            onConfirm = { date ->
                val s = snapshot.value
                val next = if (target == "from") {
                    // The new start date is written, and the current resolved end is kept as
                    // customTo.
                    s.copy(rangeKey = ChangeTrendPrefs.RANGE_CUSTOM, customFrom = ChangeTrendPrefs.formatDate(date), customTo = ChangeTrendPrefs.formatDate(to))
                } else {
                    // The current resolved start is kept as customFrom, and the new end date is
                    // written.
                    s.copy(rangeKey = ChangeTrendPrefs.RANGE_CUSTOM, customFrom = ChangeTrendPrefs.formatDate(from), customTo = ChangeTrendPrefs.formatDate(date))
                }
                persist(prefs, track, snapshot, next)
                datePickerTarget.value = null
            },
        )
    }
    // The overlay opens only if the chosen id matches one of the shown fields. An empty id or an
    // unknown id shows nothing.
    val landscape = fields.firstOrNull { it.id == landscapeFieldId.value }
    if (landscape != null) {
        // The chart is laid out with the screen's height as its width and turned a quarter.
        BoxWithConstraints(Modifier.fillMaxSize().padding(8.dp)) {
            // maxWidth and maxHeight are read inside BoxWithConstraints, after the 8dp padding.
            val w = maxWidth
            val h = maxHeight
            Box(Modifier.fillMaxSize(), contentAlignment = androidx.compose.ui.Alignment.Center) {
                // requiredSize swaps the two sides, making the column h wide and w tall before the
                // layer turns it.
                Column(Modifier.requiredSize(h, w).graphicsLayer(ChangeTrendLandscapeLayer)) {
                    Row {
                        // Clearing the id closes the overlay.
                        ChangeTrendBackButton { landscapeFieldId.value = "" }
                        Text(landscape.name, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 12.dp))
                    }
                    // The chart height is w minus 72dp, because w is the column's height after the
                    // swap and the header Row sits above the chart. The wider 64dp spacing spreads
                    // the points across the long side.
                    ScrollableTrendChart(
                        points = changeTrendPoints(rawItems.value, landscape.id, from, bucket),
                        accent = accent,
                        pointSpacingDp = 64.dp,
                        onLoadMoreWhenNearStart = ChangeTrendLoadMoreAction(scope, hasMore, loadingMore, loading, prefs, snapshot, context, track, page, rawItems),
                        chartHeight = w - 72.dp,
                    )
                }
            }
        }
    }
}
