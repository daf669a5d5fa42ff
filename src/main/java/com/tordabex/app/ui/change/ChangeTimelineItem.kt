/*
 * Builds the per-index content for a change-record timeline by binding records[index] to
 * ChangeTimelineEntry. Its callbacks write into shared mutable states for the detail record,
 * pending delete and gallery session, or call onEditRecord.
 */
package com.tordabex.app.ui.change

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeTrack

/**
 * Display flags are read from their states each time an item composes. isFirst marks only the last
 * loaded record, and only once no pages remain: with 5 records and recordsHasMore false, index 4
 * is first.
 */
@Composable
internal fun changeTimelineItem(
    records: List<ChangeRecord>,
    track: ChangeTrack,
    itemOrderIds: List<String>,
    accent: Color,
    recordsHasMore: Boolean,
    underlayTableHeaderItemDefId: MutableState<String>,
    underlayHighlightOutOfRangeRed: MutableState<Boolean>,
    underlayShowOutOfRangeArrow: MutableState<Boolean>,
    underlayShowRecordTimeOfDay: MutableState<Boolean>,
    detailRecordId: MutableState<String?>,
    onEditRecord: (ChangeRecord) -> Unit,
    recordPendingDelete: MutableState<ChangeRecord?>,
    galleryRecords: List<ChangeGalleryRecord>,
    gallerySession: MutableState<ChangeGallerySession?>,
): @Composable LazyItemScope.(index: Int) -> Unit = { index: Int ->
    val record = records[index]
    ChangeTimelineEntry(
        record = record,
        items = track.items,
        itemOrderIds = itemOrderIds,
        tableHeaderItemDefId = underlayTableHeaderItemDefId.value,
        accent = accent,
        isFirst = index == records.lastIndex && !recordsHasMore,
        highlightOutOfRangeRed = underlayHighlightOutOfRangeRed.value,
        showOutOfRangeArrow = underlayShowOutOfRangeArrow.value,
        showRecordTimeOfDay = underlayShowRecordTimeOfDay.value,
        onImageClick = { detailRecordId.value = record.id },
        onEdit = { onEditRecord(record) },
        onDelete = { recordPendingDelete.value = record },
        onFileImageClick = { globalIndex ->
            val idx = galleryRecords.indexOfFirst { it.recordId == record.id }
            if (idx >= 0) {
                // The session gets the whole gallery list, this record's position in it and the
                // clicked image's global index. A record missing from galleryRecords opens
                // nothing.
                gallerySession.value = ChangeGallerySession(galleryRecords, idx, globalIndex)
            }
        }
    )
}
