/*
 * Renders a change track's detail page: an items card, an optional trend card, and the track's
 * records as a timeline or a table, with paging. A small host overload passes the UI state and
 * view model to MainAppContentBackground. The full composable keeps all UI state locally in
 * remembered holders. These include the overlays that are open, a pending deletion, and copies of
 * the display settings keyed to the track so that server changes reset them. Those holders go to
 * helper builders for the rows, settings, record detail, gallery and share pages. The overlays are
 * stacked in one Box and drawn in source order, so later ones cover earlier ones. The two delete
 * dialogs sit outside the Box.
 */
package com.tordabex.app.ui.change

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.MainAppContentBackground
import com.tordabex.app.data.model.ChangeItemDef
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeRecordValue
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.LoadingBox
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.theme.AppColors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope
import com.tordabex.app.data.media.ChangeMediaUploader
import com.tordabex.app.data.model.ChangeTrackShareItem
import com.tordabex.app.data.model.CreateChangeTrackShareResponse

/** The detail page laid over the main screen: its host forwards every event to [vm]. */
@Composable
fun ChangeDetailPage(state: ChangeUiState, vm: ChangeViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    // rememberUpdatedState gives the host a State that always holds the latest ui state across
    // recompositions.
    MainAppContentBackground(rememberUpdatedState(state), vm, scope, snackbarHostState)
}

/** A record value as text: number with unit, chosen options, text, or the count of media. */
internal fun changeValueText(v: ChangeRecordValue): String = when {
    // Media wins over item type; the count is the larger of ids and urls, so 2 ids and 3 urls show
    // "3 张".
    v.mediaIds.isNotEmpty() || v.mediaUrls.isNotEmpty() -> "${maxOf(v.mediaIds.size, v.mediaUrls.size)} 张"
    v.itemType == "number" -> ChangeFormatters.formatValue(v.numberValue, v.unit)
    else -> ChangeFormatters.formatSelectDisplay(v.itemType, v.textValue).ifBlank { ChangeFormatters.displayTextContent(v.textValue, v.numberValue, v.unit) }
}

/**
 * Joins the non-null parts with " · ": name, unit (a blank unit is dropped) and the normal range.
 */
internal fun fieldDisplayName(track: ChangeTrack, field: ChangeItemDef): String =
    listOfNotNull(field.name, field.unit?.ifBlank { null }, ChangeFormatters.formatNormalRange(field.normalMin, field.normalMax))
        .joinToString(" · ")

@Composable
internal fun FieldChip(field: ChangeItemDef, display: String, accent: Color, onRename: ((ChangeItemDef) -> Unit)?, modifier: Modifier = Modifier) {
    // The accent at 8% alpha tints the chip background.
    Surface(modifier, shape = MaterialTheme.shapes.small, color = accent.copy(alpha = 0.08f)) {
        Text(display, Modifier.padding(horizontal = 10.dp, vertical = 6.dp), style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * A record's values, header item first: out-of-range numbers red and/or with the arrow, as the track's
 * display settings say.
 */
@Composable
internal fun ColumnScope.changeRecordValuesContent(
    headerId: String,
    otherValues: List<ChangeRecordValue>,
    timeLabel: String,
    highlightOutOfRangeRed: Boolean,
    showOutOfRangeArrow: Boolean,
) {
    if (headerId == "time") Text(timeLabel, fontWeight = FontWeight.SemiBold, color = AppColors.textPrimary)
    // Sorting on a Boolean puts the header item first (true sorts above false), and the stable
    // sort keeps the rest in their incoming order.
    val ordered = otherValues.sortedByDescending { it.itemDefId == headerId }
    ordered.forEach { v ->
        val out = v.itemType == "number" && ChangeFormatters.isOutsideNormalRange(v.numberValue, v.normalMin, v.normalMax)
        // The arrow is added only when the value is out of range and the arrow setting is on, so
        // red text and arrow can be toggled independently.
        val arrow = if (out && showOutOfRangeArrow) ChangeFormatters.normalRangeDeviationArrow(v.numberValue, v.normalMin, v.normalMax).orEmpty() else ""
        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
            Text(v.itemName.orEmpty(), Modifier.weight(1f), color = AppColors.muted, style = MaterialTheme.typography.bodyMedium)
            Text(
                changeValueText(v) + arrow,
                color = if (out && highlightOutOfRangeRed) AppColors.danger else AppColors.textPrimary,
                fontWeight = if (v.itemDefId == headerId) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    if (headerId != "time") Text(timeLabel, color = AppColors.muted, style = MaterialTheme.typography.labelSmall)
}

/** One record of the timeline: its values, its images and the edit and delete actions. */
@Composable
internal fun ChangeTimelineEntry(
    record: ChangeRecord,
    items: List<ChangeItemDef>,
    itemOrderIds: List<String>,
    tableHeaderItemDefId: String,
    accent: Color,
    isFirst: Boolean,
    highlightOutOfRangeRed: Boolean,
    showOutOfRangeArrow: Boolean,
    showRecordTimeOfDay: Boolean,
    onImageClick: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onFileImageClick: (Int) -> Unit,
) {
    // Drops values whose item is no longer defined or whose text is blank. indexOf gives -1 for an
    // id missing from itemOrderIds, which would sort it first.
    val values = record.values.filter { v -> items.any { it.id == v.itemDefId } && changeValueText(v).isNotBlank() }
        .sortedBy { v -> itemOrderIds.indexOf(v.itemDefId) }
    // The urls are converted into ChangeHeroImage form for the image row.
    val images = changeRecordImages(record).map { ChangeHeroImage(it.smallUrl, it.previewUrl, it.originalUrl) }
    ModuleCard(Modifier.padding(vertical = 4.dp)) {
        // Values with media urls are left out here because they appear in the image row; values
        // with only media ids still show as "N 张".
        changeRecordValuesContent(
            headerId = tableHeaderItemDefId,
            otherValues = values.filter { it.mediaUrls.isEmpty() },
            timeLabel = ChangeFormatters.formatRecordDateTime(record.recordDate, record.createdAt, record.updatedAt, showRecordTimeOfDay),
            highlightOutOfRangeRed = highlightOutOfRangeRed,
            showOutOfRangeArrow = showOutOfRangeArrow,
        )
        if (images.isNotEmpty()) {
            LazyRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(images.size, key = ImagePreviewKeyFunction(images)) { index ->
                    ChangeRecordImageItem(images, RoundedCornerShape(12.dp), accent.copy(alpha = 0.08f), onFileImageClick, index)
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the marker take the free width, pushing the buttons to the right;
            // without it the buttons simply align right.
            if (isFirst) Text("第一条记录", color = AppColors.muted, style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
            HapticTextButton(onClick = onImageClick) { Text("查看", color = accent) }
            HapticTextButton(onClick = onEdit) { Text("编辑", color = accent) }
            HapticTextButton(onClick = onDelete) { Text("删除", color = AppColors.danger) }
        }
    }
}

/** The table view: one row per record, one column per item, the header item first. */
@Composable
private fun ChangeRecordTable(records: List<ChangeRecord>, track: ChangeTrack, headerId: String, size: String, highlight: Boolean, arrow: Boolean, showTime: Boolean, onOpen: (ChangeRecord) -> Unit) {
    // Unknown sizes fall back to the 96.dp medium width.
    val colWidth = when (size) { "small" -> 72.dp; "large" -> 128.dp; else -> 96.dp }
    // Image items get no column; the header item moves to the first column while the others keep
    // their order.
    val columns = track.items.filter { it.itemType != "image" }.sortedByDescending { it.id == headerId }
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        // A horizontally scrolled Column keeps the header row and the data rows on the same column
        // widths.
        Column {
            Row {
                Text("时间", Modifier.width(colWidth).padding(4.dp), fontWeight = FontWeight.SemiBold)
                columns.forEach { Text(it.name, Modifier.width(colWidth).padding(4.dp), fontWeight = FontWeight.SemiBold, maxLines = 1) }
            }
            records.forEach { r ->
                Row(Modifier.padding(vertical = 2.dp)) {
                    // Tapping the time cell calls onOpen; the page passes onEditRecord.
                    HapticTextButton(onClick = { onOpen(r) }, modifier = Modifier.width(colWidth)) {
                        Text(ChangeFormatters.formatRecordDateTime(r.recordDate, r.createdAt, r.updatedAt, showTime), maxLines = 2, style = MaterialTheme.typography.bodySmall)
                    }
                    columns.forEach { c ->
                        val v = r.values.find { it.itemDefId == c.id }
                        // Unlike the timeline, the range comes from the column's item definition,
                        // not from the stored value.
                        val out = v != null && c.itemType == "number" && ChangeFormatters.isOutsideNormalRange(v.numberValue, c.normalMin, c.normalMax)
                        val mark = if (out && arrow) ChangeFormatters.normalRangeDeviationArrow(v?.numberValue, c.normalMin, c.normalMax).orEmpty() else ""
                        Text(
                            (v?.let { changeValueText(it) } ?: "") + mark,
                            Modifier.width(colWidth).padding(4.dp),
                            color = if (out && highlight) AppColors.danger else AppColors.textPrimary,
                            maxLines = 2, style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

/** The detail of one track: its items, display settings, trend, and its records page by page. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChangeDetailPage(
    track: ChangeTrack?,
    detailLoading: Boolean,
    detailRecords: List<ChangeRecord>,
    detailRecordsHasMore: Boolean,
    detailRecordsLoadingMore: Boolean,
    onClose: () -> Unit,
    onLoadMoreRecords: () -> Unit,
    onEditTrack: () -> Unit,
    onDelete: () -> Unit,
    onAddRecord: () -> Unit,
    onEditRecord: (ChangeRecord) -> Unit,
    onDeleteRecord: (ChangeRecord) -> Unit,
    onUpdateDisplaySettings: DisplaySettingsUpdate,
    onUpdateCover: (String?, String?, (String?) -> Unit) -> Unit,
    onCreateShare: (List<String>, String, Int?, (CreateChangeTrackShareResponse?, String?) -> Unit) -> Unit,
    onListShares: ((List<ChangeTrackShareItem>?, String?) -> Unit) -> Unit,
    onUpdateShareAccess: (String, String, Boolean, (ChangeTrackShareItem?, String?) -> Unit) -> Unit,
    onDeleteShare: (String, String, (String?) -> Unit) -> Unit,
) {
    // With no track, a spinner shows while loading and an empty message after; nothing else is
    // composed.
    if (track == null) {
        if (detailLoading) LoadingBox() else EmptyBox("未找到对应事项")
        return
    }
    val accent = AppColors.changeAccent
    val context = LocalContext.current
    val itemsExpanded = remember { mutableStateOf(false) }
    val trackPendingDelete = remember { mutableStateOf(false) }
    val settingsVisible = remember { mutableStateOf(false) }
    val trendReportVisible = remember { mutableStateOf(false) }
    val recordPendingDelete = remember { mutableStateOf<ChangeRecord?>(null) }
    val detailRecordId = remember { mutableStateOf<String?>(null) }
    val gallerySession = remember { mutableStateOf<ChangeGallerySession?>(null) }
    // The settings as shown; the save writes them first and puts them back when it fails.
    val highlightOutOfRangeRed = remember(track.id, track.highlightOutOfRangeRed) { mutableStateOf(track.highlightOutOfRangeRed) }
    // Each copy is keyed on track id and the server value, so switching tracks or a new server
    // value resets it.
    val showOutOfRangeArrow = remember(track.id, track.showOutOfRangeArrow) { mutableStateOf(track.showOutOfRangeArrow) }
    val showRecordTimeOfDay = remember(track.id, track.showRecordTimeOfDay) { mutableStateOf(track.showRecordTimeOfDay) }
    val detailViewMode = remember(track.id, track.detailViewMode) { mutableStateOf(track.detailViewMode) }
    val tableHeaderItemDefId = remember(track.id, track.tableHeaderItemDefId) { mutableStateOf(track.tableHeaderItemDefId) }
    val tableLayoutSize = remember(track.id, track.tableLayoutSize) { mutableStateOf(track.tableLayoutSize) }
    val reportViews = remember(track.id, track.reportViews) { mutableStateOf(track.reportViews.orEmpty()) }
    val settingsError = remember { mutableStateOf<String?>(null) }
    // A plain AtomicBoolean rather than Compose state, so setting it causes no recomposition; it
    // is shared with the settings body.
    val settingsPersistInFlight = remember { AtomicBoolean(false) }
    val coverUploading = remember { mutableStateOf(false) }
    // Keyed only on the track id, so a local preview survives recompositions until another track
    // is opened.
    val coverPreviewUrl = remember(track.id) { mutableStateOf(track.coverImageUrl) }
    val shareVisible = remember { mutableStateOf(false) }
    val sharingMoments = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // One uploader is kept per composition of this page, bound to the current context.
    val uploader = remember { ChangeMediaUploader(context) }
    // A cancelled pick returns null and is ignored, and so is a pick made while an upload is
    // running.
    val coverPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null && !coverUploading.value) {
            // The flag is set and the old error cleared before launching, so a second pick cannot
            // start a parallel upload.
            coverUploading.value = true
            settingsError.value = null
            scope.launch { uploadCover(uploader, uri, track.id, onUpdateCover, coverUploading, settingsError, coverPreviewUrl) }
        }
    }
    // Reset whenever the header setting changes; null means the time column is the header.
    val headerState = remember(tableHeaderItemDefId.value) { mutableStateOf(tableHeaderItemDefId.value ?: "time") }
    // Item ids ordered by sortOrder; both the timeline and the record detail sort values by this
    // list.
    val itemOrderIds = track.items.sortedBy { it.sortOrder }.map { it.id }
    // Recomputed every composition from the loaded records, so the gallery always matches the
    // current page of records.
    val galleryRecords = changeGalleryRecords(detailRecords, showRecordTimeOfDay.value)
    val trendView = findTrendReportView(reportViews.value)
    // Returns a per-index row builder; it shares the page's state holders, so edits and deletes
    // from a row open the same overlays and dialogs.
    val entry = changeTimelineItem(
        detailRecords, track, itemOrderIds, accent, detailRecordsHasMore, headerState, highlightOutOfRangeRed,
        showOutOfRangeArrow, showRecordTimeOfDay, detailRecordId, onEditRecord, recordPendingDelete, galleryRecords, gallerySession,
    )
    val loadMoreItem = changeDetailLoadMoreItem(detailRecords, detailRecordsHasMore, onLoadMoreRecords, detailViewMode, detailRecordsLoadingMore, accent)
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = { Text(track.name, fontWeight = FontWeight.SemiBold) },
                    navigationIcon = { HapticIconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "关闭") } },
                    actions = {
                        HapticTextButton(onClick = { shareVisible.value = true }) { Text("分享", color = accent) }
                        HapticIconButton(onClick = onAddRecord) { ChangeTrackListAddIcon(accent)() }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
        ) { padding ->
            LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The items card always comes first; it can open the settings overlay or the track
                // delete dialog.
                item { ChangeDetailItemContent(itemsExpanded, onEditTrack, accent, trackPendingDelete, settingsVisible, track)(this) }
                // The trend card appears only when the report views include a trend view.
                if (trendView != null) {
                    item {
                        ModuleCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("趋势图", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                HapticTextButton(onClick = ShowTrendReportAction(trendReportVisible)) { Text("查看", color = accent) }
                            }
                        }
                    }
                }
                // The empty message is held back while more records are loading, so it does not
                // flash before the first page arrives.
                if (detailRecords.isEmpty() && !detailRecordsLoadingMore) {
                    item { EmptyBox("暂无记录") }
                } else if (detailViewMode.value == "table") {
                    item {
                        // The whole table is a single lazy item, so all loaded rows compose
                        // together rather than lazily.
                        ChangeRecordTable(detailRecords, track, headerState.value, tableLayoutSize.value, highlightOutOfRangeRed.value,
                            showOutOfRangeArrow.value, showRecordTimeOfDay.value, onEditRecord)
                    }
                } else {
                    // Timeline rows are keyed by record id, so rows keep their state when records
                    // are added or removed.
                    items(detailRecords.size, key = changeRecordIdKey(detailRecords)) { index -> entry(index) }
                }
                // The load-more row appears whenever the server reports more, whatever the view
                // mode.
                if (detailRecordsHasMore) item { loadMoreItem() }
            }
        }
        // The settings overlay fills the screen with the background colour, covering the list
        // beneath it.
        if (settingsVisible.value) {
            Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                Scaffold(
                    containerColor = Color.Transparent,
                    topBar = { ChangeDetailTopBar(settingsVisible, { Text("设置", fontWeight = FontWeight.SemiBold) }, changeTrendReportCloseIcon) },
                ) { padding ->
                    ChangeDetailBody(
                        track, coverUploading, coverPicker, accent, context, coverPreviewUrl, onUpdateCover, settingsError,
                        highlightOutOfRangeRed, showOutOfRangeArrow, settingsPersistInFlight, onUpdateDisplaySettings, detailViewMode,
                        tableHeaderItemDefId, tableLayoutSize, reportViews, showRecordTimeOfDay, settingsVisible,
                    )(padding)
                }
            }
        }
        // Shown only while the chosen id matches a loaded record; if that record leaves the list,
        // the overlay closes itself.
        detailRecords.find { it.id == detailRecordId.value }?.let { record ->
            val images = changeRecordImages(record)
            Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                Scaffold(
                    containerColor = Color.Transparent,
                    topBar = {
                        TopAppBar(
                            title = { Text(ChangeFormatters.formatDate(record.recordDate), fontWeight = FontWeight.SemiBold) },
                            navigationIcon = { ChangeRecordPageCloseButton { detailRecordId.value = null } },
                            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                        )
                    },
                ) { padding ->
                    ChangeRecordDetailContent(
                        images = images,
                        cols = 3,
                        shareToMoments = {
                            sharingMoments.value = true
                            scope.launch { shareRecordToMomentsCoroutine(context, track, record, itemOrderIds, showRecordTimeOfDay.value, sharingMoments) }
                        },
                        frameColor = accent.copy(alpha = 0.08f),
                        onImageClick = { index ->
                            val at = galleryRecords.indexOfFirst { it.recordId == record.id }
                            if (at >= 0) gallerySession.value = ChangeGallerySession(galleryRecords, at, index)
                        },
                        headerId = headerState.value,
                        otherValues = record.values.filter { it.mediaUrls.isEmpty() && changeValueText(it).isNotBlank() }
                            .sortedBy { v -> itemOrderIds.indexOf(v.itemDefId) },
                        timeLabel = ChangeFormatters.formatRecordDateTime(record.recordDate, record.createdAt, record.updatedAt, showRecordTimeOfDay.value),
                        highlightOutOfRangeRed = highlightOutOfRangeRed.value,
                        showOutOfRangeArrow = showOutOfRangeArrow.value,
                        sharingMoments = sharingMoments,
                        accent = accent,
                        onEdit = { onEditRecord(record) },
                        onDelete = { recordPendingDelete.value = record },
                    )(padding)
                }
            }
        }
        // Declared after the record detail, so the gallery opened from it draws on top.
        gallerySession.value?.let { session -> ChangeGalleryViewer(session) { gallerySession.value = null } }
        // The share page gets the loaded records plus all four share callbacks; closing it only
        // clears the flag.
        if (shareVisible.value) {
            ChangeTrackSharePage(
                track, detailRecords, accent, { shareVisible.value = false },
                onCreateShare, onListShares, onUpdateShareAccess, onDeleteShare,
            )
        }
        // Both the flag and a trend view are needed; if the view disappears, the page hides even
        // though the flag stays set.
        if (trendReportVisible.value && trendView != null) {
            Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                ChangeTrendReportPage(track, trendView.dataFieldIds.orEmpty(), accent, DismissTrendReport(trendReportVisible))
            }
        }
    }
    // The dialogs sit outside the Box, so they appear over any open overlay.
    if (trackPendingDelete.value) {
        AlertDialog(
            onDismissRequest = ClearTrackPendingDeleteAction(trackPendingDelete),
            title = { Text("删除事项") },
            text = { Text("「${track.name}」的所有记录将一并删除，无法恢复。") },
            confirmButton = { HapticTextButton(onClick = DeleteTrackAction(onDelete, trackPendingDelete)) { Text("删除", color = AppColors.danger) } },
            dismissButton = { HapticTextButton(onClick = ClearTrackPendingDeleteAction(trackPendingDelete)) { Text("取消") } },
        )
    }
    // The pending record drives this dialog; the delete action also gets detailRecordId along with
    // the pending state.
    recordPendingDelete.value?.let { record ->
        AlertDialog(
            onDismissRequest = ClearRecordPendingDeleteAction(recordPendingDelete),
            title = { Text("删除记录") },
            text = { Text(ChangeFormatters.formatDate(record.recordDate)) },
            confirmButton = {
                HapticTextButton(onClick = DeleteRecordAction(record, onDeleteRecord, detailRecordId, recordPendingDelete)) { Text("删除", color = AppColors.danger) }
            },
            dismissButton = { HapticTextButton(onClick = ClearRecordPendingDeleteAction(recordPendingDelete)) { Text("取消") } },
        )
    }
}
