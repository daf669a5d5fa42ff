/*
 * Shows record images: a progressive thumbnail-then-preview image, the building of gallery
 * records, and a full-screen viewer that steps between records. `changeGalleryRecords` keeps only
 * records that have images, taking the images from `changeRecordImages` and the text fields from
 * values without media. `ChangeGalleryViewer` holds the record and image indices and a shared zoom
 * state of scale and two offsets. `goNextRecord`, `goPrevRecord` and `resetTransform` update that
 * state so zoom never carries over from one record to the next.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.app.ui.theme.AppColors

/** One value shown under a record's images in the viewer. */
internal data class ChangeGalleryField(val name: String, val value: String)

/**
 * A small muted spinner centred in whatever space the image takes.
 */
@Composable
internal fun EditRecordImageLoading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = AppColors.muted)
    }
}

/** Shows the small image at once and the preview over it once loaded; a failed preview falls back to the small one. */
@Composable
internal fun ChangeProgressiveHeroImage(thumbUrl: String?, previewUrl: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Box(modifier) {
        // The thumbnail is drawn first, so the preview in the same box covers it once loaded.
        if (!thumbUrl.isNullOrBlank()) {
            SubcomposeAsyncImage(model = thumbUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(context).data(previewUrl).crossfade(true).build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            loading = { if (thumbUrl.isNullOrBlank()) EditRecordImageLoading() },
            error = { ChangeImageErrorFallback(thumbUrl, it) },
        )
    }
}

/**
 * Restores the identity transform: no zoom and no pan.
 */
internal fun resetTransform(scale: MutableFloatState, offsetX: MutableFloatState, offsetY: MutableFloatState) {
    scale.floatValue = 1f
    offsetX.floatValue = 0f
    offsetY.floatValue = 0f
}

/** Steps the viewer to the next record's first image; at the last record nothing changes. */
internal fun goNextRecord(
    records: List<ChangeGalleryRecord>,
    recordIndex: MutableIntState,
    imageIndex: MutableIntState,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
) {
    // For an empty list `lastIndex` is -1, so index 0 already returns here and nothing moves.
    if (recordIndex.intValue >= records.lastIndex) return
    recordIndex.intValue += 1
    imageIndex.intValue = 0
    resetTransform(scale, offsetX, offsetY)
}

/** Steps the viewer to the previous record's first image; at the first record nothing changes. */
internal fun goPrevRecord(
    recordIndex: MutableIntState,
    imageIndex: MutableIntState,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
) {
    // Mirrors the guard in `goNextRecord`: the index never goes below 0.
    if (recordIndex.intValue <= 0) return
    recordIndex.intValue -= 1
    imageIndex.intValue = 0
    resetTransform(scale, offsetX, offsetY)
}

/** A record's images in value order (small, preview and original URLs). */
internal fun changeRecordImages(record: ChangeRecord): List<ChangeGalleryImage> =
    record.values.flatMap { v ->
        v.mediaUrls.indices.map { i ->
            val original = v.mediaUrls[i]
            // A missing or blank preview falls back to the original; the small URL may stay null.
            // For media [a, b] with previews [pa, ""], the previews used are pa and b.
            ChangeGalleryImage(v.mediaUrlsSmall.getOrNull(i), v.mediaUrlsPreview.getOrNull(i)?.ifBlank { null } ?: original, original)
        }
    }

/** The records that hold images, for the viewer that pages through them. */
internal fun changeGalleryRecords(records: List<ChangeRecord>, showTimeOfDay: Boolean): List<ChangeGalleryRecord> =
    records.mapNotNull { r ->
        val images = changeRecordImages(r)
        // Records without images are dropped, so every viewer index refers to this filtered list,
        // not to the input records.
        if (images.isEmpty()) return@mapNotNull null
        // Only values without media become text fields, and those whose text is blank are dropped.
        ChangeGalleryRecord(
            r.id,
            ChangeFormatters.formatRecordDateTime(r.recordDate, r.createdAt, r.updatedAt, showTimeOfDay),
            images,
            r.values.filter { it.mediaUrls.isEmpty() }.map { ChangeGalleryField(it.itemName.orEmpty(), changeValueText(it)) }
                .filter { it.value.isNotBlank() },
        )
    }

/** Pages through a record's photos and videos (zoom, original on request) and steps to the next or previous record. */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
internal fun ChangeGalleryViewer(session: ChangeGallerySession, onDismiss: () -> Unit) {
    // Both indices are remembered per session, so a new session starts at its own record and
    // image.
    val recordIndex = androidx.compose.runtime.remember(session) { androidx.compose.runtime.mutableIntStateOf(session.recordIndex) }
    val imageIndex = androidx.compose.runtime.remember(session) { androidx.compose.runtime.mutableIntStateOf(session.imageIndex) }
    // The zoom state is not keyed; only the navigation helpers reset it.
    val scale = androidx.compose.runtime.remember { androidx.compose.runtime.mutableFloatStateOf(1f) }
    val offsetX = androidx.compose.runtime.remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    val offsetY = androidx.compose.runtime.remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    // An index past the end renders nothing at all.
    val record = session.records.getOrNull(recordIndex.intValue) ?: return
    // Which pages show the original image is tracked per page index and starts empty for each
    // record.
    val originalShown = androidx.compose.runtime.remember(recordIndex.intValue) { androidx.compose.runtime.mutableStateMapOf<Int, Boolean>() }
    // The starting page is clamped into range. With no images, `lastIndex` is -1 and is raised to
    // 0.
    val pager = androidx.compose.foundation.pager.rememberPagerState(
        initialPage = imageIndex.intValue.coerceIn(0, record.images.lastIndex.coerceAtLeast(0)),
        pageCount = ChangeTimelinePageCount(record.images.size),
    )
    // Keyed on both indices, so a record change scrolls the pager back to image 0 even if
    // `imageIndex` was already 0.
    androidx.compose.runtime.LaunchedEffect(recordIndex.intValue, imageIndex.intValue) {
        if (pager.currentPage != imageIndex.intValue && imageIndex.intValue in record.images.indices) pager.scrollToPage(imageIndex.intValue)
    }
    // Lets the gesture detectors read the current scale without restarting their `pointerInput`
    // blocks, which are keyed only by the record.
    val scaleRef = androidx.compose.runtime.rememberUpdatedState(scale.floatValue)
    androidx.compose.material3.Surface(Modifier.fillMaxSize(), color = androidx.compose.ui.graphics.Color.Black) {
        androidx.compose.foundation.layout.Column(Modifier.fillMaxSize()) {
            androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                com.tordabex.app.ui.components.HapticIconButton(onClick = onDismiss, content = changeTrendReportCloseIcon)
                androidx.compose.material3.Text(
                    "${record.dateLabel} · ${pager.currentPage + 1}/${record.images.size}",
                    color = androidx.compose.ui.graphics.Color.White, modifier = Modifier.weight(1f),
                )
                com.tordabex.app.ui.components.HapticTextButton(onClick = ChangeTimelineMarkOriginalShown(originalShown, pager.currentPage)) {
                    androidx.compose.material3.Text("原图", color = androidx.compose.ui.graphics.Color.White)
                }
            }
            androidx.compose.foundation.pager.HorizontalPager(
                state = pager,
                modifier = Modifier.weight(1f).fillMaxSize()
                    .pointerInput(record) { detectChangeImageGestures(record, scaleRef, scale, offsetX, offsetY) }
                    .pointerInput(record) { detectChangeImageDoubleTap(scaleRef, scale, offsetX, offsetY) },
            ) { page -> ChangeTimelineImageViewerPage(record, pager, originalShown, scale, offsetX, offsetY)(this, page) }
            // Each text field of the record is listed below the pager as "name：value".
            record.fields.forEach {
                androidx.compose.material3.Text("${it.name}：${it.value}", color = androidx.compose.ui.graphics.Color.White,
                    modifier = Modifier.padding(horizontal = 16.dp))
            }
            androidx.compose.foundation.layout.Row(Modifier.fillMaxWidth().padding(8.dp)) {
                com.tordabex.app.ui.components.HapticTextButton(
                    onClick = ChangeTimelineGoPrev(recordIndex, imageIndex, scale, offsetX, offsetY), enabled = recordIndex.intValue > 0,
                ) { androidx.compose.material3.Text("上一条", color = androidx.compose.ui.graphics.Color.White) }
                androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
                com.tordabex.app.ui.components.HapticTextButton(
                    onClick = ChangeTimelineGoNext(session.records, recordIndex, imageIndex, scale, offsetX, offsetY),
                    enabled = recordIndex.intValue < session.records.lastIndex,
                ) { androidx.compose.material3.Text("下一条", color = androidx.compose.ui.graphics.Color.White) }
            }
        }
    }
}
