/*
 * Holds the UI state of the change-tracking screens in one StateFlow and runs each server call
 * through ChangeRepository inside viewModelScope. load fetches the whole data set, openDetail and
 * refreshDetail fetch one track and then its first page of records, and loadMoreDetailRecords
 * appends later pages. Pickers, the editor, the record form and the manage page are shown or
 * hidden by flipping flags with copy, so each user action is one atomic update of ChangeUiState.
 * Cover and display-setting changes write an optimistic track into both detailTrack and the track
 * list, then merge the server reply or roll back on failure. Most actions that reach the server
 * report back through an onDone callback, where a null error means success.
 */
package com.tordabex.app.ui.change

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.app.data.ApiException
import com.tordabex.app.data.ChangeRepository
import com.tordabex.app.data.model.ChangeItemDefRequest
import com.tordabex.app.data.model.ChangeRecord
import com.tordabex.app.data.model.ChangeTrack
import com.tordabex.app.data.model.CreateChangeTrackRequest
import com.tordabex.app.data.model.UpdateChangeTrackRequest
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Built from the Application so the repository can be created from it; the init block starts the
 * first load as soon as the ViewModel exists, so the UI does not have to call load first.
 */
class ChangeViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = ChangeRepository(app)

    /**
     * Every change goes through update, so coroutines running at the same time each apply their
     * copy to the latest state rather than to a stale read.
     */
    private val _uiState = MutableStateFlow(ChangeUiState())
    val uiState: StateFlow<ChangeUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    // ---- Data loading ----

    fun load(onFinished: (() -> Unit)? = null) {
        // Runs in its own coroutine, so callers such as saveTrack get control back before the
        // reload finishes; onFinished is the only way to learn when it has ended, on success or on
        // error.
        viewModelScope.launch {
            // The full loading flag is set only while data is still null; later reloads keep the
            // current content on screen, e.g. a refresh after a first successful load leaves
            // loading false.
            _uiState.update { s -> s.copy(loading = s.data == null) }
            try {
                val data = repo.load()
                // If a detail is open, the fresh copy of that track from the list replaces
                // detailTrack; if the id is no longer in the new list, the old detailTrack stays.
                _uiState.update { s ->
                    val found = s.detailTrackId?.let { id -> data.tracks.find { it.id == id } }
                    s.copy(
                        loading = false,
                        data = data,
                        error = null,
                        detailTrack = if (s.detailVisible && found != null) found else s.detailTrack,
                    )
                }
                // Reads the state after the merge so the check sees the current flags; the detail
                // is then fetched again to get the full track and its first record page.
                val s = _uiState.value
                if (s.detailVisible && s.detailTrackId != null) {
                    refreshDetail(s.detailTrackId)
                }
            } catch (e: Exception) {
                // An ApiException message wins, then any exception message, then a fixed fallback
                // text; the same chain is used by the other error handlers below.
                _uiState.update { s ->
                    s.copy(loading = false, error = (e as? ApiException)?.message ?: e.message ?: "加载失败")
                }
            } finally {
                // In finally so the callback runs on success and on error alike, e.g. to stop a
                // refresh indicator.
                onFinished?.invoke()
            }
        }
    }

    // ---- Detail ----

    fun openDetail(trackId: String) {
        // Resets paging and shows the list's copy of the track at once, if there is one, while the
        // full track and its records load in the background.
        _uiState.update { s ->
            s.copy(
                detailVisible = true,
                detailTrackId = trackId,
                detailTrack = s.data?.tracks?.find { it.id == trackId },
                detailLoading = true,
                detailRecords = emptyList(),
                detailRecordsPage = 0,
                detailRecordsHasMore = false,
                detailRecordsLoadingMore = false,
            )
        }
        refreshDetail(trackId)
    }

    /**
     * Also hides the record form; data and the manage page are left as they are.
     */
    fun closeDetail() {
        _uiState.update {
            it.copy(
                detailVisible = false,
                detailTrackId = null,
                detailTrack = null,
                detailRecords = emptyList(),
                detailRecordsPage = 0,
                detailRecordsHasMore = false,
                detailRecordsLoadingMore = false,
                recordVisible = false,
            )
        }
    }

    /**
     * Fetches the track first, then page 1 of its records; a failure on the records is caught on
     * its own so the fetched track still shows.
     */
    private fun refreshDetail(trackId: String) {
        viewModelScope.launch {
            _uiState.update { s ->
                val shouldShowLoading = s.detailTrack == null || s.detailTrack?.id != trackId
                // Records are cleared and loadingMore set before the fetch, which also makes
                // loadMoreDetailRecords return early instead of starting a second page request.
                s.copy(
                    detailLoading = shouldShowLoading,
                    detailRecords = emptyList(),
                    detailRecordsPage = 0,
                    detailRecordsHasMore = false,
                    detailRecordsLoadingMore = true,
                )
            }
            try {
                val track = repo.getTrack(trackId)
                // detailTrackId is written again so it matches the track that was actually
                // fetched.
                _uiState.update { s -> s.copy(detailTrackId = trackId, detailTrack = track, detailLoading = false) }
                try {
                    // append is false, so page 1 replaces whatever list was there.
                    loadDetailRecordsPage(trackId, 1, false)
                } catch (e: Exception) {
                    _uiState.update {
                        it.copy(
                            error = (e as? ApiException)?.message ?: e.message ?: "加载记录失败",
                            detailRecordsLoadingMore = false,
                        )
                    }
                }
            } catch (e: Exception) {
                // Here the track itself failed, so both detail flags are cleared and the message
                // goes to the shared error field.
                _uiState.update {
                    it.copy(
                        error = (e as? ApiException)?.message ?: e.message ?: "加载详情失败",
                        detailLoading = false,
                        detailRecordsLoadingMore = false,
                    )
                }
            }
        }
    }

    fun loadMoreDetailRecords() {
        val s = _uiState.value
        val trackId = s.detailTrackId ?: return
        // Returns when there is no more to load, a page is already in flight or the detail is
        // still loading, so repeated scroll callbacks start at most one request at a time.
        if (!s.detailRecordsHasMore || s.detailRecordsLoadingMore || s.detailLoading) return
        viewModelScope.launch {
            _uiState.update { it.copy(detailRecordsLoadingMore = true) }
            try {
                // The page number comes from the snapshot taken before launch; e.g. once page 2
                // has loaded, page 3 is requested.
                loadDetailRecordsPage(trackId, s.detailRecordsPage + 1, true)
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        error = (e as? ApiException)?.message ?: e.message ?: "加载更多失败",
                        detailRecordsLoadingMore = false,
                    )
                }
            }
        }
    }

    /**
     * Fetches 15 records per page; the page number and hasMore flag from the response are stored
     * as given, so the next request follows the server's paging.
     */
    private suspend fun loadDetailRecordsPage(trackId: String, page: Int, append: Boolean) {
        val pageData = repo.listRecords(trackId, page, 15)
        _uiState.update { s ->
            val merged = if (append) {
                // When appending, records already in the list are dropped by id, so overlap
                // between pages does not show duplicates; e.g. existing ids a, b plus a page b, c
                // gives a, b, c.
                val existing = s.detailRecords.map { it.id }.toHashSet()
                s.detailRecords + pageData.items.filter { it.id !in existing }
            } else {
                // A first-page load replaces the list outright.
                pageData.items
            }
            s.copy(
                detailRecords = merged,
                detailRecordsPage = pageData.page,
                detailRecordsHasMore = pageData.hasMore,
                detailRecordsLoadingMore = false,
            )
        }
    }

    // ---- Manage page ----

    fun openManage() = _uiState.update { it.copy(manageVisible = true) }
    fun closeManage() = _uiState.update { it.copy(manageVisible = false) }

    // ---- Template picker ----

    fun openCreateTrack() {
        // The list is emptied and the loading flag set before the request, so templates from an
        // earlier opening never show.
        _uiState.update { it.copy(templatePickerVisible = true, templatesLoading = true, templates = emptyList()) }
        viewModelScope.launch {
            try {
                // If the picker was closed meanwhile, the templates are still stored but stay
                // hidden.
                val templates = repo.listTrackTemplates()
                _uiState.update { it.copy(templatesLoading = false, templates = templates) }
            } catch (e: Exception) {
                _uiState.update { s ->
                    s.copy(
                        error = (e as? ApiException)?.message ?: e.message ?: "加载模板失败",
                        templatesLoading = false,
                    )
                }
            }
        }
    }

    /**
     * Only hides the picker; a template request still running will still fill templates when it
     * returns.
     */
    fun closeTemplatePicker() {
        _uiState.update { it.copy(templatePickerVisible = false, templatesLoading = false) }
    }

    /**
     * A null id, or an id not among the loaded templates, opens a blank editor; otherwise that
     * template seeds the new track.
     */
    fun confirmCreateFromTemplate(templateId: String?) {
        val tpl = if (templateId != null) {
            _uiState.value.templates.find { it.id == templateId }
        } else null
        _uiState.update {
            it.copy(
                templatePickerVisible = false,
                templatesLoading = false,
                editorVisible = true,
                editorTrack = null,
                editorTemplateSeed = tpl,
            )
        }
    }

    // ---- Editor ----

    fun openEditTrack(track: ChangeTrack) {
        // Setting editorTrack and clearing the seed makes saveTrack update this track rather than
        // create one.
        _uiState.update { it.copy(editorVisible = true, editorTrack = track, editorTemplateSeed = null) }
    }

    fun closeEditor() {
        // Closing the editor of a new track returns to the template picker.
        val reopenPicker = _uiState.value.editorTrack == null
        // editorTrack was read before this update clears it; closing the edit of an existing track
        // just hides the editor.
        _uiState.update {
            it.copy(
                templatePickerVisible = reopenPicker,
                editorVisible = false,
                editorTrack = null,
                editorTemplateSeed = null,
                editorSaving = false,
            )
        }
    }

    /**
     * Creates or updates depending on whether editorTrack is null, read after editorSaving is set.
     * onDone gets (error, trackId, isNew): on success the error is null, on failure the id is null
     * and isNew is false.
     */
    fun saveTrack(
        name: String,
        icon: String?,
        items: List<ChangeItemDefRequest>,
        onDone: (String?, String?, Boolean) -> Unit,
    ) {
        viewModelScope.launch {
            _uiState.update { it.copy(editorSaving = true) }
            val s = _uiState.value
            val isNew = s.editorTrack == null
            val editing = s.editorTrack

            try {
                var track: ChangeTrack
                if (isNew) {
                    track = repo.createTrack(
                        CreateChangeTrackRequest(
                            name = name,
                            icon = icon,
                            items = items,
                        ),
                    )
                } else {
                    // The update response is not used; the id of the track being edited is passed
                    // to onDone instead.
                    repo.updateTrack(
                        editing!!.id,
                        UpdateChangeTrackRequest(
                            name = name,
                            icon = icon,
                            items = items,
                        ),
                    )
                    track = editing
                }
                // Refresh data after save
                load()
                // load only launches a reload, so editorSaving is cleared and onDone runs before
                // fresh data arrives. saveTrack leaves the editor open; finishSaveTrack is what
                // hides it.
                _uiState.update { it.copy(editorSaving = false) }
                onDone(null, track.id, isNew)
            } catch (e: Exception) {
                _uiState.update { it.copy(editorSaving = false) }
                onDone((e as? ApiException)?.message ?: e.message ?: "保存失败", null, false)
            }
        }
    }

    /**
     * Closes the picker and the editor together; only an edited track triggers a detail refresh, a
     * new track does not.
     */
    fun finishSaveTrack(trackId: String, isNew: Boolean) {
        _uiState.update {
            it.copy(
                templatePickerVisible = false,
                templatesLoading = false,
                editorVisible = false,
                editorTrack = null,
                editorTemplateSeed = null,
                editorSaving = false,
            )
        }
        if (!isNew) {
            refreshDetail(trackId)
        }
    }

    // ---- Track display settings ----

    fun updateTrackCover(
        coverMediaId: String?,
        optimisticCoverUrl: String? = null,
        onDone: (String?) -> Unit = {},
    ) {
        // Acts only on the track shown in detail; with no detail track, or one without an id, it
        // returns without calling onDone.
        val track = _uiState.value.detailTrack ?: return
        val id = track.id ?: return
        // Trimmed, with null turned into an empty string, so null and whitespace-only input both
        // mean clearing the cover.
        val normalizedMediaId = coverMediaId?.trim().orEmpty()
        // Snapshots kept for the rollback in the catch branch.
        val previousDetailTrack = _uiState.value.detailTrack
        val previousData = _uiState.value.data
        _uiState.update { s ->
            val detail = s.detailTrack ?: return@update s
            // Optimistic copy: clearing the cover nulls both fields; setting one uses the given
            // URL, or keeps the old URL until the server answers.
            val optimisticTrack = detail.copy(
                coverMediaId = if (normalizedMediaId.isBlank()) null else normalizedMediaId,
                coverImageUrl = when {
                    normalizedMediaId.isBlank() -> null
                    else -> optimisticCoverUrl ?: detail.coverImageUrl
                },
            )
            s.copy(
                detailTrack = optimisticTrack,
                data = s.data?.copy(
                    tracks = s.data.tracks.map {
                        // The list entry is stored without records, just as after the server
                        // reply.
                        if (it.id == optimisticTrack.id) optimisticTrack.copy(records = emptyList()) else it
                    },
                ),
            )
        }
        viewModelScope.launch {
            try {
                val saved = repo.updateTrack(
                    id,
                    UpdateChangeTrackRequest(coverMediaId = normalizedMediaId),
                )
                // Keep the local records, summary, report views and cover when the response leaves them out.
                _uiState.update { s ->
                    val currentDetail = s.detailTrack
                    // Records come only from the local detail, so loaded records survive the
                    // reply.
                    val keepRecords = currentDetail?.records ?: emptyList()
                    val savedSummary = saved.homeSummary ?: emptyList()
                    // An empty or missing summary in the reply keeps the local one; e.g. a reply
                    // with homeSummary null keeps the summary rows already shown.
                    val keptSummary = if (savedSummary.isEmpty()) {
                        currentDetail?.homeSummary ?: emptyList()
                    } else {
                        savedSummary
                    }
                    val savedReportViews = saved.reportViews ?: emptyList()
                    val keptReportViews = if (savedReportViews.isEmpty()) {
                        currentDetail?.reportViews ?: emptyList()
                    } else {
                        savedReportViews
                    }
                    // A URL from the server wins; without one, a cleared cover stays null and a
                    // set cover keeps the local URL, which may be the optimistic one.
                    val mergedCover =
                        saved.coverImageUrl
                            ?: if (normalizedMediaId.isBlank()) {
                                null
                            } else {
                                currentDetail?.coverImageUrl
                            }
                    val mergedTrack = saved.copy(
                        coverImageUrl = mergedCover,
                        reportViews = keptReportViews,
                        homeSummary = keptSummary,
                        records = keepRecords,
                    )
                    // The list copy drops records before it is stored.
                    val store = mergedTrack.copy(records = emptyList())
                    s.copy(
                        detailTrack = mergedTrack,
                        data = s.data?.copy(
                            tracks = s.data.tracks.map { if (it.id == mergedTrack.id) store else it },
                        ),
                    )
                }
                onDone(null)
            } catch (e: Exception) {
                // Rollback restores only this track's cover fields, keeping any other change made
                // to data or detailTrack since the call.
                _uiState.update { s ->
                    val oldEntry = previousData?.tracks?.find { it.id == id }
                    s.copy(
                        data = s.data?.copy(
                            tracks = s.data.tracks.map {
                                // If the track was not in the earlier list, its current entry is
                                // left unchanged.
                                if (it.id == id && oldEntry != null) {
                                    it.copy(coverMediaId = oldEntry.coverMediaId, coverImageUrl = oldEntry.coverImageUrl)
                                } else it
                            },
                        ),
                        detailTrack = s.detailTrack?.let { d ->
                            if (d.id == id && previousDetailTrack != null) {
                                d.copy(coverMediaId = previousDetailTrack.coverMediaId, coverImageUrl = previousDetailTrack.coverImageUrl)
                            } else d
                        },
                    )
                }
                onDone((e as? ApiException)?.message ?: e.message ?: "保存封面失败")
            }
        }
    }

    /**
     * Normalizes the inputs, applies them optimistically to detailTrack and the list, sends them,
     * then merges the reply; on failure the whole data and detailTrack snapshots are restored.
     */
    fun updateTrackDisplaySettings(
        highlightOutOfRangeRed: Boolean,
        showOutOfRangeArrow: Boolean,
        showRecordTimeOfDay: Boolean,
        detailViewMode: String,
        tableHeaderItemDefId: String?,
        tableLayoutSize: String,
        reportViews: List<com.tordabex.app.data.model.ChangeReportView>,
        onDone: (String?) -> Unit = {},
    ) {
        val track = _uiState.value.detailTrack ?: return
        val id = track.id ?: return
        // Any mode other than table, in any letter case, becomes timeline; e.g. "Table" gives
        // "table" and "grid" gives "timeline".
        val mode = if (detailViewMode.equals("table", ignoreCase = true)) "table" else "timeline"
        // A null or blank header id defaults to "time" before it is sent.
        val headerId = tableHeaderItemDefId?.trim().orEmpty().ifBlank { "time" }
        // "time" is sent to the server but kept as null locally.
        val localHeaderId = if (headerId.equals("time", ignoreCase = true)) null else headerId
        // Trimmed and lowercased; only small and large pass, anything else becomes medium, e.g. "
        // Large " gives "large" and "xl" gives "medium".
        val layoutSize = when (tableLayoutSize.trim().lowercase()) {
            "small", "large" -> tableLayoutSize.trim().lowercase()
            else -> "medium"
        }
        // The same normalized views are used locally and in the request, so the optimistic state
        // matches what is sent.
        val normalizedViews = normalizeReportViewsForSave(reportViews)
        val previousDetailTrack = _uiState.value.detailTrack
        val previousData = _uiState.value.data
        _uiState.update { s ->
            val detail = s.detailTrack ?: return@update s
            val optimistic = detail.copy(
                highlightOutOfRangeRed = highlightOutOfRangeRed,
                showOutOfRangeArrow = showOutOfRangeArrow,
                showRecordTimeOfDay = showRecordTimeOfDay,
                detailViewMode = mode,
                tableHeaderItemDefId = localHeaderId,
                tableLayoutSize = layoutSize,
                reportViews = normalizedViews,
            )
            s.copy(
                detailTrack = optimistic,
                data = s.data?.copy(
                    tracks = s.data.tracks.map {
                        if (it.id == optimistic.id) optimistic.copy(records = emptyList()) else it
                    },
                ),
            )
        }
        viewModelScope.launch {
            try {
                val saved = repo.updateTrack(
                    id,
                    UpdateChangeTrackRequest(
                        highlightOutOfRangeRed = highlightOutOfRangeRed,
                        showOutOfRangeArrow = showOutOfRangeArrow,
                        showRecordTimeOfDay = showRecordTimeOfDay,
                        detailViewMode = mode,
                        tableHeaderItemDefId = headerId,
                        tableLayoutSize = layoutSize,
                        reportViews = normalizedViews,
                    ),
                )
                _uiState.update { s ->
                    val detail = s.detailTrack
                    val savedSummary = saved.homeSummary ?: emptyList()
                    // reportViews come from the reply alone, with null becoming empty, while the
                    // summary falls back to the local one when the reply has none.
                    val merged = saved.copy(
                        records = detail?.records ?: emptyList(),
                        homeSummary = if (savedSummary.isEmpty()) detail?.homeSummary ?: emptyList() else savedSummary,
                        reportViews = saved.reportViews ?: emptyList(),
                    )
                    val store = merged.copy(records = emptyList())
                    s.copy(
                        detailTrack = merged,
                        data = s.data?.copy(
                            tracks = s.data.tracks.map { if (it.id == merged.id) store else it },
                        ),
                    )
                }
                onDone(null)
            } catch (e: Exception) {
                // Restores the full snapshots, which also discards any other change made to data
                // or detailTrack while the request ran.
                _uiState.update { s ->
                    s.copy(data = previousData, detailTrack = previousDetailTrack)
                }
                onDone((e as? ApiException)?.message ?: e.message ?: "保存设置失败")
            }
        }
    }

    /**
     * Types other than trend are dropped entirely; each type is trimmed and lowercased first, e.g.
     * types " Trend ", "bar", "trend" give a single trend view.
     */
    private fun normalizeReportViewsForSave(raw: List<com.tordabex.app.data.model.ChangeReportView>): List<com.tordabex.app.data.model.ChangeReportView> {
        val out = ArrayList<com.tordabex.app.data.model.ChangeReportView>()
        val seen = HashSet<String>()
        for (v in raw) {
            val type = v.type.trim().lowercase()
            // Only the first "trend" view is kept.
            if (type == "trend" && seen.add(type)) {
                // A missing or blank time field falls back to "time", the same default as the
                // table header.
                val timeFieldId = v.timeFieldId?.trim().orEmpty().ifBlank { "time" }
                // Ids are trimmed, blanks dropped and duplicates removed in first-seen order; e.g.
                // ["a", " a", ""] gives ["a"].
                val dataFieldIds = (v.dataFieldIds ?: emptyList())
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct()
                out += com.tordabex.app.data.model.ChangeReportView(
                    type = type,
                    timeFieldId = timeFieldId,
                    dataFieldIds = dataFieldIds,
                )
            }
        }
        return out
    }

    /**
     * After the server delete, closes the detail and the editor if they show this track, matching
     * on either detailTrackId or detailTrack's id; on failure the state is not touched.
     */
    fun deleteTrack(trackId: String, onDone: (String?) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteTrack(trackId)
                _uiState.update { s ->
                    val wasDetail = s.detailTrackId == trackId || s.detailTrack?.id == trackId
                    val wasEditing = s.editorTrack?.id == trackId
                    s.copy(
                        detailVisible = if (wasDetail) false else s.detailVisible,
                        detailTrackId = if (wasDetail) null else s.detailTrackId,
                        detailTrack = if (wasDetail) null else s.detailTrack,
                        editorVisible = if (wasEditing) false else s.editorVisible,
                        editorTrack = if (wasEditing) null else s.editorTrack,
                    )
                }
                // load is launched, not awaited, so onDone(null) runs before the reloaded list
                // arrives.
                load()
                onDone(null)
            } catch (e: Exception) {
                onDone((e as? ApiException)?.message ?: e.message ?: "删除失败")
            }
        }
    }

    /**
     * onDone gets (response, null) on success and (null, message) on failure.
     */
    fun createShare(
        itemDefIds: List<String>,
        expireUnit: String,
        expireValue: Int?,
        onDone: (com.tordabex.app.data.model.CreateChangeTrackShareResponse?, String?) -> Unit,
    ) {
        // Without a detail track onDone gets the error at once. The share methods below do the same.
        val trackId = _uiState.value.detailTrack?.id ?: return onDone(null, "未找到对应事项")
        viewModelScope.launch {
            try {
                onDone(
                    repo.createShare(
                        trackId,
                        com.tordabex.app.data.model.CreateChangeTrackShareRequest(
                            itemDefIds = itemDefIds,
                            expireUnit = expireUnit,
                            expireValue = expireValue,
                        ),
                    ),
                    null,
                )
            } catch (e: Exception) {
                onDone(null, (e as? ApiException)?.message ?: e.message ?: "创建分享失败")
            }
        }
    }

    /**
     * The track id is read when the call is made; switching the detail during the request does not
     * change which track's shares are listed.
     */
    fun listShares(onDone: (List<com.tordabex.app.data.model.ChangeTrackShareItem>?, String?) -> Unit) {
        val trackId = _uiState.value.detailTrack?.id ?: return onDone(null, "未找到对应事项")
        viewModelScope.launch {
            try {
                onDone(repo.listShares(trackId), null)
            } catch (e: Exception) {
                onDone(null, (e as? ApiException)?.message ?: e.message ?: "加载分享失败")
            }
        }
    }

    /**
     * Returns the updated share item from the repository for the track in detail.
     */
    fun updateShareAccess(
        shareId: String,
        subjectId: String,
        closed: Boolean,
        onDone: (com.tordabex.app.data.model.ChangeTrackShareItem?, String?) -> Unit,
    ) {
        val trackId = _uiState.value.detailTrack?.id ?: return onDone(null, "未找到对应事项")
        viewModelScope.launch {
            try {
                onDone(repo.updateShareAccess(trackId, shareId, subjectId, closed), null)
            } catch (e: Exception) {
                onDone(null, (e as? ApiException)?.message ?: e.message ?: "更新分享失败")
            }
        }
    }

    /**
     * onDone gets only an error message, with null meaning the share was deleted.
     */
    fun deleteShare(shareId: String, subjectId: String, onDone: (String?) -> Unit) {
        val trackId = _uiState.value.detailTrack?.id ?: return onDone("未找到对应事项")
        viewModelScope.launch {
            try {
                repo.deleteShare(trackId, shareId, subjectId)
                onDone(null)
            } catch (e: Exception) {
                onDone((e as? ApiException)?.message ?: e.message ?: "删除分享失败")
            }
        }
    }

    // ---- Record ----

    fun openCreateRecord() {
        // Uses the detail track; a new random session id is set each time the form opens, for new
        // and edited records alike.
        val track = _uiState.value.detailTrack
        _uiState.update {
            it.copy(
                recordVisible = true,
                recordTrack = track,
                recordEditing = null,
                recordSessionId = UUID.randomUUID().toString(),
            )
        }
    }

    /**
     * Opens a new record for the given track, resolved from the loaded list and falling back to a detail or record track with the same id.
     */
    fun openCreateRecord(trackId: String) {
        val fromList = _uiState.value.data?.tracks?.find { it.id == trackId }
        _uiState.update {
            // Falls back to the detail or previous record track with the same id when the id is not
            // in the loaded list. detailTrackId is set even though the detail may not be visible.
            val srcTrack = fromList
                ?: it.detailTrack?.takeIf { d -> d.id == trackId }
                ?: it.recordTrack?.takeIf { r -> r.id == trackId }
            // recordEditing null makes saveRecord create a record rather than update one.
            it.copy(
                detailTrackId = trackId,
                recordVisible = true,
                recordTrack = srcTrack,
                recordEditing = null,
                recordSessionId = UUID.randomUUID().toString(),
            )
        }
    }

    /**
     * Setting recordEditing makes saveRecord call update with this record's id; the track comes
     * from the detail.
     */
    fun openEditRecord(record: ChangeRecord) {
        val track = _uiState.value.detailTrack
        _uiState.update {
            it.copy(
                recordVisible = true,
                recordTrack = track,
                recordEditing = record,
                recordSessionId = UUID.randomUUID().toString(),
            )
        }
    }

    /**
     * Clears recordSaving too, so the form never reopens in a saving state; recordTrack is kept.
     */
    fun closeRecord() {
        _uiState.update { it.copy(recordVisible = false, recordEditing = null, recordSaving = false) }
    }

    /**
     * recordId is sent only when creating; an edit uses the id of recordEditing.
     */
    fun saveRecord(
        recordId: String,
        recordDate: String,
        values: List<ChangeValueInput>,
        onDone: (String?) -> Unit,
    ) {
        val s = _uiState.value
        // The record form's track wins, falling back to detailTrackId; with neither, onDone gets
        // the error at once and nothing is launched.
        val trackId = s.recordTrack?.id ?: s.detailTrackId
        if (trackId == null) {
            onDone("未找到对应事项")
            return
        }
        // Captured before launch, so reopening the form during the save does not switch between
        // create and update.
        val editing = s.recordEditing
        viewModelScope.launch {
            _uiState.update { it.copy(recordSaving = true) }
            try {
                val valuesReq = values.map { v ->
                    com.tordabex.app.data.model.ChangeRecordValueRequest(
                        itemDefId = v.itemDefId,
                        numberValue = v.numberValue,
                        textValue = v.textValue,
                        mediaIds = v.mediaIds,
                    )
                }
                if (editing != null) {
                    repo.updateRecord(editing.id, com.tordabex.app.data.model.UpdateChangeRecordRequest(recordDate, valuesReq))
                } else {
                    repo.createRecord(trackId, com.tordabex.app.data.model.CreateChangeRecordRequest(recordId, recordDate, valuesReq))
                }
                // Refresh
                load()
                // The detail is refreshed only if it is visible at this moment; the load just
                // launched runs at the same time.
                if (_uiState.value.detailVisible) refreshDetail(trackId)
                _uiState.update { it.copy(recordSaving = false) }
                onDone(null)
            } catch (e: Exception) {
                _uiState.update { it.copy(recordSaving = false) }
                // Unlike the other handlers, blank messages are skipped and the cause's message is
                // tried before the fallback.
                val msg = (e as? ApiException)?.message
                    ?: e.message?.takeIf { it.isNotBlank() }
                    ?: e.cause?.message?.takeIf { it.isNotBlank() }
                    ?: "保存记录失败"
                onDone(msg)
            }
        }
    }

    /**
     * The detail track id is read before the call; after the delete the list reloads and, if the
     * detail is still visible, that track is refreshed.
     */
    fun deleteRecord(recordId: String, onDone: (String?) -> Unit) {
        val trackId = _uiState.value.detailTrackId
        viewModelScope.launch {
            try {
                repo.deleteRecord(recordId)
                load()
                if (trackId != null && _uiState.value.detailVisible) refreshDetail(trackId)
                onDone(null)
            } catch (e: Exception) {
                onDone((e as? ApiException)?.message ?: e.message ?: "删除失败")
            }
        }
    }

    // ---- Home preview ----

    fun homePreview(limit: Int = 3): List<ChangeTrack> {
        // take returns fewer items when the list is shorter, and no data gives an empty list; e.g.
        // limit 3 with 2 tracks returns both.
        return _uiState.value.data?.tracks?.take(limit) ?: emptyList()
    }
}
