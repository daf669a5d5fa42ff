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
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.domain.ChangeFormatters
import com.tordabex.app.ui.theme.AppColors

/** One value shown under a record's images in the viewer. */
internal data class ChangeGalleryField(val name: String, val value: String)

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
            ChangeGalleryImage(v.mediaUrlsSmall.getOrNull(i), v.mediaUrlsPreview.getOrNull(i)?.ifBlank { null } ?: original, original)
        }
    }

/** The records that hold images, for the viewer that pages through them. */
internal fun changeGalleryRecords(records: List<ChangeRecord>, showTimeOfDay: Boolean): List<ChangeGalleryRecord> =
    records.mapNotNull { r ->
        val images = changeRecordImages(r)
        if (images.isEmpty()) return@mapNotNull null
        ChangeGalleryRecord(
            r.id,
            ChangeFormatters.formatRecordDateTime(r.recordDate, r.createdAt, r.updatedAt, showTimeOfDay),
            images,
            r.values.filter { it.mediaUrls.isEmpty() }.map { ChangeGalleryField(it.itemName.orEmpty(), changeValueText(it)) }
                .filter { it.value.isNotBlank() },
        )
    }
