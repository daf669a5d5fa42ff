/*
 * Immutable UI state for the change screen: the main load with its data or error, plus separate
 * flag-and-payload groups for a track detail panel with paged records, a template picker, a track
 * editor, a record form and a manage view.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.model.ChangeData
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.ChangeTrackTemplate

/**
 * Defaults describe the first frame: the main load is in progress, every panel is hidden, and
 * detail records start empty at page 0.
 */
data class ChangeUiState(
    val loading: Boolean = true,
    val data: ChangeData? = null,
    val error: String? = null,
    val detailVisible: Boolean = false,
    val detailTrackId: String? = null,
    val detailTrack: ChangeTrack? = null,
    val detailLoading: Boolean = false,
    val detailRecords: List<ChangeRecord> = emptyList(),
    val detailRecordsPage: Int = 0,
    val detailRecordsHasMore: Boolean = false,
    val detailRecordsLoadingMore: Boolean = false,
    val templatePickerVisible: Boolean = false,
    val templatesLoading: Boolean = false,
    val templates: List<ChangeTrackTemplate> = emptyList(),
    val editorVisible: Boolean = false,
    val editorTrack: ChangeTrack? = null,
    val editorTemplateSeed: ChangeTrackTemplate? = null,
    val editorSaving: Boolean = false,
    val recordVisible: Boolean = false,
    val recordTrack: ChangeTrack? = null,
    val recordEditing: ChangeRecord? = null,
    val recordSessionId: String = "",
    val recordSaving: Boolean = false,
    val manageVisible: Boolean = false
)
