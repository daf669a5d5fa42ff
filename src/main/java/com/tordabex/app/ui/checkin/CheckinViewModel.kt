/*
 * Holds the check-in screen's state in a single StateFlow and changes it for UI actions.
 * Repository data is loaded into it, and counts below one are raised to one. Per-person views,
 * statistics and reward lists are computed on demand from the current state value, filtered by the
 * active person. Mutating actions run in viewModelScope, call the repository, report a message and
 * an error flag through onDone, and then reload. Check-in toggles update the in-memory logs and
 * then refresh without a loading indicator.
 */
package com.tordabex.app.ui.checkin

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.app.data.ApiException
import com.tordabex.app.data.CheckinRepository
import com.tordabex.app.data.model.CheckinDetailMatrix
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinOverviewStats
import com.tordabex.app.data.model.CheckinRewardUnlock
import com.tordabex.app.data.model.CreateCheckinItemRequest
import com.tordabex.app.data.model.CreateCheckinPersonRequest
import com.tordabex.app.data.model.CreateRewardRuleRequest
import com.tordabex.app.data.model.HeatmapCell
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.data.model.UpdateCheckinItemRequest
import com.tordabex.app.data.model.UpdateCheckinPersonRequest
import com.tordabex.app.data.model.UpdateRewardRuleRequest
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.components.withMinDuration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CheckinViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Internal, so code elsewhere in the module that is handed this view model can call the
     * repository directly.
     */
    internal val repo = CheckinRepository(app)
    /**
     * All "today" and "now" values come from this fixed zone, not the device zone, so date keys
     * stay the same wherever the phone is.
     */
    private val zone = ZoneId.of("Asia/Shanghai")

    /**
     * Every change goes through update with copy, so each emission is a new immutable snapshot.
     */
    private val _uiState = MutableStateFlow(CheckinUiState())
    val uiState: StateFlow<CheckinUiState> = _uiState.asStateFlow()

    init {
        // Runs on construction, so the first collector sees loading = true until the repository
        // answers.
        load()
    }

    /**
     * The onFinished callback sits in finally, so it runs whether the reload succeeds, fails or is
     * cancelled. A pull-to-refresh indicator can therefore always be stopped.
     */
    fun load(onFinished: (() -> Unit)? = null) {
        viewModelScope.launch {
            try {
                refreshData(showFullLoading = true)
            } finally {
                onFinished?.invoke()
            }
        }
    }

    private suspend fun refreshData(showFullLoading: Boolean) {
        // The full spinner appears only when nothing has been loaded yet. A reload over existing
        // data keeps the old data on screen.
        if (showFullLoading) {
            _uiState.update { it.copy(loading = it.data == null) }
        }
        try {
            val data = repo.load()
            val safeToday = LocalDate.now(zone)
            // Any item executionCount or log count of 0 or less is stored as 1. A log arriving
            // with count 0 is therefore treated as one check-in by every later statistic.
            val normalizedData = data.copy(
                items = data.items.map { item ->
                    item.copy(executionCount = if (item.executionCount > 0) item.executionCount else 1)
                },
                logs = data.logs.map { log ->
                    log.copy(count = if (log.count > 0) log.count else 1)
                },
            )
            _uiState.update { state ->
                val keepActive = state.activePersonId?.takeIf { id -> normalizedData.persons.any { it.id == id } }
                state.copy(
                    loading = false,
                    data = normalizedData,
                    activePersonId = keepActive ?: normalizedData.persons.firstOrNull()?.id,
                    nowDate = safeToday,
                    nowTime = LocalTime.now(zone),
                    error = null,
                )
            }
        } catch (e: ApiException) {
            // A background refresh (showFullLoading = false) swallows the error and leaves the
            // previous data and error fields untouched.
            if (showFullLoading) {
                _uiState.update { it.copy(loading = false, error = e.message) }
            }
        } catch (e: Exception) {
            if (showFullLoading) {
                // Exceptions without a message fall back to a fixed error text.
                _uiState.update { it.copy(loading = false, error = e.message ?: "加载失败") }
            }
        }
    }

    /**
     * Applies one server-returned log locally without a full reload. It does nothing if no data
     * has been loaded yet.
     */
    internal fun mergeCheckinLog(log: CheckinLog) {
        _uiState.update { state ->
            val data = state.data ?: return@update state
            // The same count normalisation as refreshData, so merged and loaded logs follow one
            // rule.
            val normalized = log.copy(count = if (log.count > 0) log.count else 1)
            val logs = data.logs.toMutableList()
            // A log is identified by item id plus date key. A log for the same day replaces the
            // old entry in place; a new one is put at the front.
            val index = logs.indexOfFirst { it.itemId == normalized.itemId && it.checkDate == normalized.checkDate }
            if (index >= 0) {
                logs[index] = normalized
            } else {
                logs.add(0, normalized)
            }
            state.copy(
                data = data.copy(logs = logs),
                nowTime = LocalTime.now(zone),
            )
        }
    }

    /**
     * Drops every log matching the item and day. If none matches, the state only gets a new
     * nowTime.
     */
    internal fun removeCheckinLog(itemId: String, dateKey: String) {
        _uiState.update { state ->
            val data = state.data ?: return@update state
            state.copy(
                data = data.copy(
                    logs = data.logs.filterNot {
                        it.itemId == itemId && it.checkDate == dateKey
                    },
                ),
                nowTime = LocalTime.now(zone),
            )
        }
    }

    /**
     * Compares only to the minute. Returning the same state object when date, hour and minute
     * match means the StateFlow does not emit, so a frequent ticker does not cause recomposition.
     * For example, 10:15:02 followed by 10:15:40 emits nothing, while 10:16:00 emits.
     */
    fun refreshClock() {
        val safeToday = LocalDate.now(zone)
        val safeTime = LocalTime.now(zone)
        _uiState.update { state ->
            if (
                state.nowDate == safeToday &&
                state.nowTime.hour == safeTime.hour &&
                state.nowTime.minute == safeTime.minute
            ) {
                state
            } else {
                state.copy(nowDate = safeToday, nowTime = safeTime)
            }
        }
    }

    /**
     * The id is not checked here. The next refreshData replaces it with the first person if it is
     * not in the loaded list.
     */
    fun selectPerson(id: String) {
        _uiState.update { it.copy(activePersonId = id) }
    }

    /**
     * These person helpers read a fresh _uiState.value on every call. They return lists for the
     * current moment rather than flows, so callers must call them again when uiState changes.
     */
    fun personItems(): List<CheckinItem> {
        val pid = _uiState.value.activePersonId ?: return emptyList()
        return _uiState.value.data?.items?.filter { it.personId == pid } ?: emptyList()
    }

    /**
     * Ownership of logs and unlocks is derived through the active person's item ids, because those
     * records carry item ids rather than a person id.
     */
    private fun personItemIds(): Set<String> = personItems().map { it.id }.toSet()

    fun personLogs(): List<CheckinLog> {
        val ids = personItemIds()
        return _uiState.value.data?.logs?.filter { it.itemId in ids } ?: emptyList()
    }

    fun personUnlocks(): List<CheckinRewardUnlock> {
        val ids = personItemIds()
        // An unlock counts for the person if either its source item or its reward item belongs to
        // them.
        return _uiState.value.data?.unlocks?.filter { it.sourceItemId in ids || it.rewardItemId in ids } ?: emptyList()
    }

    fun personRewardRules(): List<RewardRule> {
        val pid = _uiState.value.activePersonId ?: return emptyList()
        return _uiState.value.data?.rewardRules?.filter { it.personId == pid } ?: emptyList()
    }

    fun personRewardInstances(): List<RewardInstance> {
        val pid = _uiState.value.activePersonId ?: return emptyList()
        return _uiState.value.data?.rewardInstances?.filter { it.personId == pid } ?: emptyList()
    }

    /**
     * Only instances with status "pending" are included. The tie-break sends a missing expiresOn
     * to the end of the thenBy order, because "9999-12-31" sorts after any real ISO date string.
     */
    fun pendingRewardInstances(): List<RewardInstance> {
        return personRewardInstances()
            .filter { it.status == "pending" }
            .sortedWith(
                GrantedAtThenComparator(
                    ExpiringSoonDescendingComparator().thenBy { it.expiresOn ?: "9999-12-31" },
                ),
            )
    }

    /**
     * Used and expired instances form the history; any other status appears in neither list.
     */
    fun historyRewardInstances(): List<RewardInstance> {
        return personRewardInstances()
            .filter { it.status == "used" || it.status == "expired" }
            .sortedWith(HistoryUpdatedAtDescendingComparator())
    }

    fun overview(): CheckinOverviewStats? {
        val items = personItems()
        // Returns null only when there are no items and no person is selected. A selected person
        // with zero items still gets computed stats.
        if (items.isEmpty() && _uiState.value.activePersonId == null) return null
        val s = _uiState.value
        return CheckinStats.calcOverviewStats(items, personLogs(), s.nowDate, personUnlocks(), s.nowTime)
    }

    fun heatmap(): List<HeatmapCell> {
        val items = personItems()
        return CheckinStats.buildMonthHeatmap(items, personLogs(), _uiState.value.nowDate, personUnlocks())
    }

    fun homeOverview(): CheckinOverviewStats? = overview()

    /**
     * Builds the home card list: normal items that count toward today's plan, are scheduled for
     * today and are not yet complete. These are ordered by available time and cut to limit. A
     * negative limit is raised to 0 and gives an empty list.
     */
    fun homeModuleTodayItems(limit: Int = 4): List<CheckinItem> {
        val s = _uiState.value
        val logs = personLogs()
        val nowDate = s.nowDate
        val todayKey = CheckinStats.toDateKey(nowDate)
        return CheckinStats.sortPlanItemsByAvailableTime(
            personItems()
                .filter { CheckinStats.isNormalItem(it) }
                .filter { CheckinStats.countsTowardTodayPlan(it) }
                .filter { CheckinStats.isScheduledDay(it, nowDate) }
                .filter { !CheckinStats.isCheckinComplete(it, logs, todayKey) },
        ).take(limit.coerceAtLeast(0))
    }

    /**
     * Reports through onDone(message, isError) and returns early, without a network call, when the
     * time gate or the period cap rejects the tap.
     */
    fun toggleCheckin(item: CheckinItem, onDone: (String, Boolean) -> Unit) {
        // The time gate below reads nowTime, so the clock is brought up to date first.
        refreshClock()
        val s = _uiState.value
        val nowDate = s.nowDate
        val todayKey = CheckinStats.toDateKey(nowDate)
        val logs = s.data?.logs ?: emptyList()
        // For weekly or monthly schedules, progress is the number of checked days in the current
        // period. Other schedules count today's check-ins for the item.
        val period = CheckinStats.isPeriodSchedule(item.scheduleType)
        val count = if (period) {
            CheckinStats.countPeriodCheckedDays(item, logs, nowDate)
        } else {
            CheckinStats.getCheckinCount(logs, item.id, todayKey)
        }
        val countTarget = CheckinStats.getExecutionTarget(item)
        // A period item is "checked" once today has a log. A daily item is "checked" only when
        // today's count reaches its execution target.
        val checked = if (period) {
            CheckinStats.isDayChecked(logs, item.id, todayKey)
        } else {
            CheckinStats.isCheckinComplete(item, logs, todayKey)
        }

        // The time gate applies only to a first check-in today. Once any log exists today, the
        // item can be tapped again even before its available time.
        if (!checked && CheckinStats.getCheckinCount(logs, item.id, todayKey) == 0 && !CheckinStats.isCheckTimeReached(item, nowDate, s.nowTime)) {
            val timeLabel = CheckinStats.formatAvailableTimeLabel(item.availableTime)
            onDone("尚未到可打卡时间（$timeLabel）", true)
            return
        }
        // This cap stops a new day from being added once the period target is met. Example: a
        // weekly item with target 3 and logs on 3 days this week, but none today, gets the weekly
        // "already done" message.
        if (!checked && period && count >= countTarget) {
            val periodLabel = if (item.scheduleType == "weekly") "本周" else "本月"
            onDone("${periodLabel}已完成打卡", true)
            return
        }

        // Only one check-in request runs at a time. This check comes after the two local messages,
        // so those can still appear while another item is in flight.
        if (_uiState.value.checkingItemId != null) {
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(checkingItemId = item.id) }
            try {
                // The helper gets the logs and counts captured above, not a re-read state. Its
                // result is applied only after withMinDuration returns.
                val feedback = withMinDuration(900L) {
                    pendingCheckinResult(
                        completed = checked,
                        isPeriod = period,
                        todayKey = todayKey,
                        item = item,
                        logs = logs,
                        nowDate = nowDate,
                        viewModel = this@CheckinViewModel,
                        todayChecked = CheckinStats.isDayChecked(logs, item.id, todayKey),
                        progress = count,
                        target = countTarget,
                    )
                }
                // Order matters here: the feedback is applied to state first, then the in-flight
                // marker is cleared and the message is shown. Only then is a silent refresh run,
                // whose failure would not reach the user.
                feedback.apply()
                _uiState.update { it.copy(checkingItemId = null) }
                onDone(feedback.message, false)
                refreshData(showFullLoading = false)
            } catch (e: ApiException) {
                _uiState.update { it.copy(checkingItemId = null) }
                onDone(e.message ?: "操作失败", true)
            } catch (e: Exception) {
                _uiState.update { it.copy(checkingItemId = null) }
                onDone(e.message ?: "操作失败", true)
            }
        }
    }

    fun openAddChoice() {
        _uiState.update { it.copy(addChoiceVisible = true) }
    }

    fun closeAddChoice() {
        _uiState.update { it.copy(addChoiceVisible = false) }
    }

    /**
     * Opening the create editor also closes the add chooser, and a null editorItem marks create
     * mode.
     */
    fun openCreateCheckinEditor() {
        _uiState.update {
            it.copy(
                editorVisible = true,
                editorItem = null,
                editorSaving = false,
                addChoiceVisible = false,
            )
        }
    }

    /**
     * A non-null editorItem marks edit mode. The add chooser flag is left as it is.
     */
    fun openEditEditor(item: CheckinItem) {
        _uiState.update {
            it.copy(
                editorVisible = true,
                editorItem = item,
                editorSaving = false,
            )
        }
    }

    fun closeEditor() {
        // The editor cannot be dismissed while a save is in progress, so a finishing save never
        // clears a closed editor.
        if (_uiState.value.editorSaving) return
        _uiState.update {
            it.copy(
                editorVisible = false,
                editorItem = null,
                editorSaving = false,
            )
        }
    }

    fun openCreateRewardEditor() {
        _uiState.update {
            it.copy(
                addChoiceVisible = false,
                rewardEditorVisible = true,
                rewardEditorRule = null,
                rewardEditorSaving = false,
            )
        }
    }

    fun openEditRewardEditor(rule: RewardRule) {
        _uiState.update {
            it.copy(
                rewardEditorVisible = true,
                rewardEditorRule = rule,
                rewardEditorSaving = false,
            )
        }
    }

    fun closeRewardEditor() {
        // The same save guard as closeEditor, applied to the reward editor.
        if (_uiState.value.rewardEditorSaving) return
        _uiState.update {
            it.copy(
                rewardEditorVisible = false,
                rewardEditorRule = null,
                rewardEditorSaving = false,
            )
        }
    }

    fun openManage() {
        _uiState.update { it.copy(manageVisible = true) }
    }

    fun closeManage() {
        _uiState.update { it.copy(manageVisible = false) }
    }

    fun openRewardManage() {
        _uiState.update { it.copy(rewardManageVisible = true) }
    }

    fun closeRewardManage() {
        _uiState.update { it.copy(rewardManageVisible = false) }
    }

    fun openRewardHistory() {
        _uiState.update { it.copy(rewardHistoryVisible = true) }
    }

    fun closeRewardHistory() {
        _uiState.update { it.copy(rewardHistoryVisible = false) }
    }

    /**
     * Each time the detail view opens, the range goes back to a week and the item filter back to
     * "all".
     */
    fun openDetail() {
        _uiState.update {
            it.copy(
                detailVisible = true,
                detailRange = CheckinStats.DetailRange.WEEK,
                detailSelectedItemIds = emptySet(),
            )
        }
    }

    fun closeDetail() {
        _uiState.update { it.copy(detailVisible = false) }
    }

    fun setDetailRange(range: CheckinStats.DetailRange) {
        _uiState.update { it.copy(detailRange = range) }
    }

    /**
     * An empty detailSelectedItemIds means all normal items are selected. Example with normal
     * items {a, b, c} and an empty set: toggling a gives {b, c}, then toggling b gives {c}.
     * Toggling c then empties the set, which is stored as empty and so means all again. Re-adding
     * items until all three are selected also collapses to empty.
     */
    fun toggleDetailItem(itemId: String) {
        val normalItemIds = personItems()
            .filter { CheckinStats.isNormalItem(it) }
            .map { it.id }
            .toSet()
        // With no normal items there is nothing to filter, so the state is left unchanged.
        if (normalItemIds.isEmpty()) return
        _uiState.update { state ->
            val effective = when {
                state.detailSelectedItemIds.isEmpty() -> normalItemIds
                else -> state.detailSelectedItemIds
            }
            val next = if (itemId in effective) {
                effective - itemId
            } else {
                effective + itemId
            }
            val normalized = when {
                next.isEmpty() || next.size == normalItemIds.size -> emptySet()
                else -> next
            }
            state.copy(detailSelectedItemIds = normalized)
        }
    }

    /**
     * This method and clearDetailItemFilter store the same value, because an empty set already
     * means every item.
     */
    fun selectAllDetailItems() {
        _uiState.update { it.copy(detailSelectedItemIds = emptySet()) }
    }

    fun clearDetailItemFilter() {
        _uiState.update { it.copy(detailSelectedItemIds = emptySet()) }
    }

    fun detailMatrix(): CheckinDetailMatrix {
        val s = _uiState.value
        return CheckinStats.buildDetailMatrix(
            items = personItems(),
            logs = personLogs(),
            range = s.detailRange,
            selectedItemIds = s.detailSelectedItemIds.takeIf { it.isNotEmpty() },
            today = s.nowDate,
        )
    }

    /**
     * The person check runs before launching, so no saving state is shown when no person is
     * selected.
     */
    fun createItem(request: CreateCheckinItemRequest, onDone: (String, Boolean) -> Unit) {
        val pid = _uiState.value.activePersonId
        if (pid.isNullOrBlank()) {
            onDone("请先选择人员", true)
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(editorSaving = true) }
            try {
                // The limit check uses the already-loaded data. The defaults of 20 items apply
                // only when data has not been loaded.
                val maxItems = _uiState.value.data?.maxItemsPerPerson ?: 20
                val currentCount = _uiState.value.data?.items?.count { it.personId == pid } ?: 0
                if (currentCount >= maxItems) {
                    _uiState.update { it.copy(editorSaving = false) }
                    onDone("该人员的打卡项数量已达上限（$maxItems）", true)
                    return@launch
                }
                // The active person id overrides whatever personId the request carried.
                repo.createItem(request.copy(personId = pid))
                _uiState.update { it.copy(editorSaving = false) }
                onDone("打卡项已创建", false)
                // load() starts its own coroutine and is not awaited, so onDone fires before the
                // list is refreshed.
                load()
            } catch (e: ApiException) {
                _uiState.update { it.copy(editorSaving = false) }
                onDone(e.message ?: "保存失败", true)
            } catch (e: Exception) {
                _uiState.update { it.copy(editorSaving = false) }
                onDone(e.message ?: "保存失败", true)
            }
        }
    }

    /**
     * Unlike createItem, this method checks neither the active person nor the item limit.
     */
    fun updateItem(id: String, request: UpdateCheckinItemRequest, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(editorSaving = true) }
            try {
                repo.updateItem(id, request)
                _uiState.update { it.copy(editorSaving = false) }
                onDone("打卡项已更新", false)
                load()
            } catch (e: ApiException) {
                _uiState.update { it.copy(editorSaving = false) }
                onDone(e.message ?: "保存失败", true)
            } catch (e: Exception) {
                _uiState.update { it.copy(editorSaving = false) }
                onDone(e.message ?: "保存失败", true)
            }
        }
    }

    fun deleteItem(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteItem(id)
                onDone("打卡项已删除", false)
                load()
            } catch (e: ApiException) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }

    fun createPerson(name: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                // The person limit is checked against loaded data, with a default of 5 when
                // nothing is loaded yet.
                val maxPersons = _uiState.value.data?.maxPersonsPerUser ?: 5
                val currentCount = _uiState.value.data?.persons?.size ?: 0
                if (currentCount >= maxPersons) {
                    onDone("打卡人员数量已达上限（$maxPersons）", true)
                    return@launch
                }
                val p = repo.createPerson(CreateCheckinPersonRequest(name.trim()))
                load()
                // The new person becomes active. Because refreshData keeps an active id that
                // exists in the reloaded list, this selection survives the reload.
                selectPerson(p.id)
                onDone("人员已添加", false)
            } catch (e: ApiException) {
                onDone(e.message ?: "添加失败", true)
            } catch (e: Exception) {
                onDone(e.message ?: "添加失败", true)
            }
        }
    }

    /**
     * Trims the name before sending it, as createPerson does.
     */
    fun updatePerson(id: String, name: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.updatePerson(id, UpdateCheckinPersonRequest(name.trim()))
                load()
                onDone("人员已更新", false)
            } catch (e: ApiException) {
                onDone(e.message ?: "更新失败", true)
            }
        }
    }

    fun deletePerson(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deletePerson(id)
                load()
                onDone("人员已删除", false)
            } catch (e: ApiException) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }

    fun createRewardRule(request: CreateRewardRuleRequest, onDone: (String, Boolean) -> Unit) {
        val pid = _uiState.value.activePersonId
        if (pid.isNullOrBlank()) {
            onDone("请先选择人员", true)
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(rewardEditorSaving = true) }
            try {
                // As with items, the rule is bound to the active person, whatever personId the
                // request held.
                repo.createRewardRule(request.copy(personId = pid))
                _uiState.update { it.copy(rewardEditorSaving = false) }
                onDone("奖励规则已创建", false)
                load()
            } catch (e: ApiException) {
                _uiState.update { it.copy(rewardEditorSaving = false) }
                onDone(e.message ?: "保存失败", true)
            } catch (e: Exception) {
                _uiState.update { it.copy(rewardEditorSaving = false) }
                onDone(e.message ?: "保存失败", true)
            }
        }
    }

    fun updateRewardRule(id: String, request: UpdateRewardRuleRequest, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(rewardEditorSaving = true) }
            try {
                repo.updateRewardRule(id, request)
                _uiState.update { it.copy(rewardEditorSaving = false) }
                onDone("奖励规则已更新", false)
                load()
            } catch (e: ApiException) {
                _uiState.update { it.copy(rewardEditorSaving = false) }
                onDone(e.message ?: "保存失败", true)
            } catch (e: Exception) {
                _uiState.update { it.copy(rewardEditorSaving = false) }
                onDone(e.message ?: "保存失败", true)
            }
        }
    }

    fun deleteRewardRule(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.deleteRewardRule(id)
                onDone("奖励规则已删除", false)
                load()
            } catch (e: ApiException) {
                onDone(e.message ?: "删除失败", true)
            }
        }
    }

    fun setRewardRuleEnabled(rule: RewardRule, enabled: Boolean, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            // The arguments are in a different order, so this resolves to the four-parameter
            // overload that receives this view model, not to this method.
            setRewardRuleEnabled(this@CheckinViewModel, enabled, rule, onDone)
        }
    }

    fun useRewardInstance(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.useRewardInstance(id)
                onDone("奖励已使用", false)
                load()
            } catch (e: ApiException) {
                onDone(e.message ?: "操作失败", true)
            }
        }
    }

    fun unuseRewardInstance(id: String, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.unuseRewardInstance(id)
                onDone("已撤销使用", false)
                load()
            } catch (e: ApiException) {
                onDone(e.message ?: "操作失败", true)
            }
        }
    }

    /**
     * days is passed through unchanged and repeated in the success message.
     */
    fun extendRewardInstance(id: String, days: Int, onDone: (String, Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repo.extendRewardInstance(id, days)
                onDone("已延期 $days 天", false)
                load()
            } catch (e: ApiException) {
                onDone(e.message ?: "操作失败", true)
            }
        }
    }
}
