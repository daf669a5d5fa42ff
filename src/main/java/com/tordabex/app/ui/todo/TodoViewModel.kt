package com.tordabex.app.ui.todo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.app.data.ApiException
import com.tordabex.app.data.TodoRepository
import com.tordabex.app.data.model.CreateTodoItemRequest
import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.data.model.UpdateTodoItemRequest
import com.tordabex.app.domain.TodoStats
import com.tordabex.app.domain.TodoStats.CompletedFilter
import com.tordabex.app.domain.TodoStats.IncompleteBucket
import com.tordabex.app.ui.components.withMinDuration
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TodoViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The repository is built from the Application context, so it lives as long as this ViewModel.
     */
    private val repo = TodoRepository(app)
    /**
     * Every "today" and date grouping uses this fixed zone, not the device's default zone.
     */
    private val zone: ZoneId = ZoneId.of("Asia/Shanghai")

    // Every bucket except TODAY starts collapsed.
    private val _uiState = MutableStateFlow(
        TodoUiState(
            collapsedBuckets = IncompleteBucket.entries.filter { it != IncompleteBucket.TODAY }.toSet(),
        ),
    )
    /**
     * Read-only view, so state can only change through this class's methods.
     */
    val uiState: StateFlow<TodoUiState> = _uiState.asStateFlow()

    /**
     * Data starts loading as soon as the ViewModel is created.
     */
    init {
        load()
    }

    /**
     * onFinished runs in finally, so it fires after success or failure alike, for example to stop
     * a refresh indicator.
     */
    fun load(onFinished: (() -> Unit)? = null) {
        viewModelScope.launch {
            // loading is true only when no data is held yet, so a reload over existing data keeps
            // showing the old items instead of a spinner.
            _uiState.update { current ->
                current.copy(
                    loading = current.data == null,
                    nowDate = LocalDate.now(zone),
                )
            }
            try {
                val data = repo.load()
                _uiState.update { current ->
                    current.copy(
                        loading = false,
                        data = data,
                        error = null,
                        nowDate = LocalDate.now(zone),
                    )
                }
            } catch (e: Exception) {
                // Previous data is kept on failure, so the list stays visible next to the error;
                // the message is the exception's own, or a fixed fallback text when it has none.
                _uiState.update { current ->
                    current.copy(
                        loading = false,
                        error = (e as? ApiException)?.message ?: e.message ?: "加载失败",
                    )
                }
            } finally {
                onFinished?.invoke()
            }
        }
    }

    fun selectIncompleteTab() = _uiState.update { it.copy(mainTabIncomplete = true) }

    fun selectCompletedTab() = _uiState.update { it.copy(mainTabIncomplete = false) }

    fun setCompletedFilter(filter: CompletedFilter) =
        _uiState.update { it.copy(completedFilter = filter) }

    /**
     * A null end copies start, giving a one-day range; both null leaves the custom range empty
     * while CUSTOM stays selected.
     */
    fun setCustomRange(start: LocalDate?, end: LocalDate?) =
        _uiState.update {
            it.copy(
                completedFilter = CompletedFilter.CUSTOM,
                customStart = start,
                customEnd = end ?: start,
            )
        }

    fun toggleBucket(bucket: IncompleteBucket) {
        _uiState.update { state ->
            val next = state.collapsedBuckets.toMutableSet()
            // add returns false when the bucket is already there, so this toggles membership:
            // collapsed becomes expanded and the other way round.
            if (!next.add(bucket)) next.remove(bucket)
            state.copy(collapsedBuckets = next)
        }
    }

    fun openCreate() = _uiState.update { it.copy(editorVisible = true, editorItem = null) }

    fun openEdit(item: TodoItem) = _uiState.update { it.copy(editorVisible = true, editorItem = item) }

    /**
     * editorSaving is reset here too, so a save still running when the editor closes does not
     * leave the flag stuck for the next open.
     */
    fun closeEditor() =
        _uiState.update { it.copy(editorVisible = false, editorItem = null, editorSaving = false) }

    fun saveItem(
        title: String,
        startDate: String?,
        endDate: String?,
        dueTime: String?,
        note: String?,
        clearDates: Boolean,
        onDone: (String?) -> Unit,
    ) {
        // A second tap while a save is running is dropped, and its onDone is never called.
        if (_uiState.value.editorSaving) return
        viewModelScope.launch {
            _uiState.update { it.copy(editorSaving = true) }
            try {
                withMinDuration {
                    // editorItem is read when the save runs, so null means create and any other
                    // value means update of that item's id.
                    val editing = _uiState.value.editorItem
                    // With clearDates set, start, end and due time are all sent as null, whatever
                    // the editor held.
                    val sd = if (clearDates) null else startDate
                    val ed = if (clearDates) null else endDate
                    val due = if (clearDates) null else dueTime
                    if (editing == null) {
                        repo.create(
                            CreateTodoItemRequest(
                                title = title,
                                startDate = sd,
                                endDate = ed,
                                dueTime = due,
                                note = note,
                            ),
                        )
                    } else {
                        // For updates a null note is sent as an empty string, and clearDueTime is
                        // true when dates are cleared or dueTime is null or blank, e.g. dueTime ""
                        // gives clearDueTime = true.
                        repo.update(
                            editing.id,
                            UpdateTodoItemRequest(
                                title = title,
                                startDate = sd,
                                endDate = ed,
                                dueTime = due,
                                note = note.orEmpty(),
                                clearDates = clearDates,
                                clearDueTime = clearDates || dueTime.isNullOrBlank(),
                            ),
                        )
                    }
                    // The reload comes before onDone, so the caller sees fresh data; if only the
                    // reload fails, onDone still receives an error even though the save reached
                    // the repository.
                    refreshData()
                }
                _uiState.update { it.copy(editorSaving = false) }
                onDone(null)
            } catch (e: Exception) {
                _uiState.update { it.copy(editorSaving = false) }
                onDone(
                    (e as? com.tordabex.app.data.ApiException)?.message
                        ?: e.message
                        ?: "保存失败",
                )
            }
        }
    }

    fun toggleCompleted(item: TodoItem, onDone: (String?) -> Unit = {}) {
        // Only one completion change can be in flight; taps during a toggle or a leaving phase are
        // ignored without calling onDone.
        if (_uiState.value.togglingItemId != null || _uiState.value.leavingItemId != null) return
        viewModelScope.launch {
            val nextCompleted = !item.completed
            _uiState.update { it.copy(togglingItemId = item.id) }
            try {
                withMinDuration {
                    repo.update(
                        item.id,
                        UpdateTodoItemRequest(completed = nextCompleted),
                    )
                }
                // leavingFromIncomplete equals nextCompleted: completing an open item gives true,
                // so applyLeaveToItems keeps it in the incomplete list; reopening gives false and
                // applyLeaveToCompletedItems keeps it in the completed list.
                _uiState.update {
                    it.copy(
                        togglingItemId = null,
                        leavingItemId = item.id,
                        leavingItem = item.copy(completed = nextCompleted),
                        leavingFromIncomplete = nextCompleted,
                    )
                }
                // The leaving copy stays shown for 420 ms before the data is reloaded.
                delay(420)
                refreshData()
                // The leaving fields are cleared only after the reload, so the item moves straight
                // from its old list into the new data.
                _uiState.update { it.copy(leavingItemId = null, leavingItem = null) }
                onDone(null)
            } catch (e: Exception) {
                // Any failure, in the update or in the reload, clears all toggle and leaving
                // markers so later toggles are not blocked.
                _uiState.update {
                    it.copy(
                        togglingItemId = null,
                        leavingItemId = null,
                        leavingItem = null,
                    )
                }
                onDone(
                    (e as? com.tordabex.app.data.ApiException)?.message
                        ?: e.message
                        ?: "操作失败",
                )
            }
        }
    }

    /**
     * Unlike load, this suspends in the caller's coroutine, never sets loading to true, and lets
     * exceptions reach the caller's catch.
     */
    private suspend fun refreshData() {
        val data = repo.load()
        _uiState.update { current ->
            current.copy(
                loading = false,
                data = data,
                error = null,
                nowDate = LocalDate.now(zone),
            )
        }
    }

    fun deleteItem(item: TodoItem, onDone: (String?) -> Unit = {}) {
        viewModelScope.launch {
            try {
                repo.delete(item.id)
                // load launches its own coroutine, so onDone(null) fires before the reload
                // finishes. Reload errors go to error, not to onDone.
                load()
                // Runs after load has only been started, so success is reported before the list
                // shows the item gone.
                onDone(null)
            } catch (e: Exception) {
                onDone(
                    (e as? com.tordabex.app.data.ApiException)?.message
                        ?: e.message
                        ?: "删除失败",
                )
            }
        }
    }

    /**
     * Uses the state at call time, with the leaving overlay applied, grouped against the stored
     * nowDate.
     */
    fun incompleteSections(): List<TodoStats.IncompleteSection> {
        val state = _uiState.value
        return TodoStats.groupIncomplete(
            applyLeaveToItems(state),
            state.nowDate,
        )
    }

    fun completedGroups(): List<TodoStats.CompletedDayGroup> {
        val state = _uiState.value
        return TodoStats.groupCompleted(
            applyLeaveToCompletedItems(state),
            zone,
            state.completedFilter,
            state.nowDate,
            state.customStart,
            state.customEnd,
        )
    }

    /**
     * Uses raw data without the leaving overlay and returns an empty list before the first
     * successful load.
     */
    fun homeRecentItems(limit: Int = 4): List<TodoItem> {
        val data = _uiState.value.data ?: return emptyList()
        return TodoStats.homeRecentIncompleteItems(data.items, limit)
    }

    // Keeps an item that is leaving the incomplete list visible there, still marked incomplete.
    private fun applyLeaveToItems(state: TodoUiState): List<TodoItem> {
        // The refreshed copy is removed by id first so the item never appears twice, then the kept
        // copy is appended at the end, leaving its order to the grouping code.
        val leaving = state.leavingItem?.takeIf { state.leavingFromIncomplete }
        val items = state.data?.items.orEmpty().filterNot { it.id == leaving?.id }
        if (leaving == null) return items
        return items + leaving.copy(completed = false)
    }

    // Keeps an item that is leaving the completed list visible there, still marked completed.
    private fun applyLeaveToCompletedItems(state: TodoUiState): List<TodoItem> {
        // takeUnless makes this apply only to items moving from completed back to incomplete.
        val leaving = state.leavingItem?.takeUnless { state.leavingFromIncomplete }
        val items = state.data?.items.orEmpty().filterNot { it.id == leaving?.id }
        if (leaving == null) return items
        return items + leaving.copy(completed = true)
    }
}
