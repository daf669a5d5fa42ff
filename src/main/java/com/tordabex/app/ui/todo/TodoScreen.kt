package com.tordabex.app.ui.todo

import android.view.HapticFeedbackConstants
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.TodoItem
import com.tordabex.app.domain.TodoStats
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.HalfScreenSheet
import com.tordabex.app.ui.components.HapticFilterChip
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.components.LoadingBox
import com.tordabex.app.ui.components.PullRefreshContainer
import com.tordabex.app.ui.components.DateWheelSheet
import com.tordabex.app.ui.components.TimeWheelSheet
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.appTextFieldColors
import java.time.LocalDate
import java.time.LocalTime

@Composable
fun TodoScreen(
    viewModel: TodoViewModel,
    snackbarHostState: SnackbarHostState,
) {
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    val scope = rememberCoroutineScope()
    // Null and blank messages are dropped here, so callers can pass optional error text straight
    // through. Toasts launch in the remembered coroutine scope tied to this screen.
    val showMsg: (String?) -> Unit = { msg ->
        if (!msg.isNullOrBlank()) showSoftToast(scope, snackbarHostState, msg)
    }
    val accent = AppColors.moduleAccent("todo")
    // A non-null value means the action sheet is open for that item; writing null closes it. It is
    // remembered without a key, so it survives recomposition but not leaving composition.
    val actionItem = remember { mutableStateOf<TodoItem?>(null) }
    // Works like actionItem but drives the delete dialog; both holders can be non-null at once,
    // and then both overlays are composed.
    val confirmDelete = remember { mutableStateOf<TodoItem?>(null) }
    // A failed load is kept in the state; each new message is shown once.
    LaunchedEffect(state.error) { showMsg(state.error) }

    // The full-screen spinner shows only before any data has arrived. A later reload with data
    // present keeps the lists visible. The early return also skips the sheet and dialog below.
    if (state.loading && state.data == null) {
        LoadingBox()
        return
    }

    // Box lets the add button float over the pull-to-refresh content at the bottom end.
    Box(modifier = Modifier.fillMaxSize()) {
        // The container's completion callback is handed to load wrapped in DoneAction, so the
        // refresh indicator's end is tied to the view model's load call.
        PullRefreshContainer(onRefresh = { done -> viewModel.load(DoneAction(done)) }) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
            TabRow(
                selectedTabIndex = if (state.mainTabIncomplete) 0 else 1,
                containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.4f),
                contentColor = accent,
            ) {
                TodoTabs(uiState, viewModel)
            }
            // The section list is fetched from the view model during composition, so it is
            // recomputed on every recomposition of this scope.
            if (state.mainTabIncomplete) {
                IncompleteTodoList(
                    list = viewModel.incompleteSections(),
                    collapsed = state.collapsedBuckets,
                    togglingItemId = state.togglingItemId,
                    leavingItemId = state.leavingItemId,
                    leavingItem = state.leavingItem,
                    onToggleBucket = ToggleBucketReference(viewModel),
                    onToggleCompleted = ToggleCompletedItem(viewModel, showMsg),
                    onLongPress = SetActionItem(actionItem),
                )
            } else {
                CompletedTodoList(
                    list = viewModel.completedGroups(),
                    filter = state.completedFilter,
                    customStart = state.customStart,
                    customEnd = state.customEnd,
                    togglingItemId = state.togglingItemId,
                    leavingItemId = state.leavingItemId,
                    leavingItem = state.leavingItem,
                    onFilter = SetCompletedFilterReference(viewModel),
                    onCustomRange = SetCustomRangeReference(viewModel),
                    onToggleCompleted = ToggleCompletedRow(viewModel, showMsg),
                    onLongPress = SetActionItemAlt(actionItem),
                )
            }
            }
        }
        FloatingActionButton(
            onClick = { viewModel.openCreate() },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(20.dp),
            containerColor = accent,
            contentColor = MaterialTheme.colorScheme.onPrimary,
        ) {
            Text("+")
        }
    }

    // The sheet exists only while actionItem holds an item. Dismissing it clears the holder, which
    // removes the sheet on the next composition.
    actionItem.value?.let { item ->
        HalfScreenSheet(
            onDismiss = { actionItem.value = null },
            title = "待办操作",
            heightFraction = 0.36f,
        ) {
            // Shows the chosen item's title, cut to two lines, so the user sees which item the
            // actions apply to.
            Text(
                item.title,
                color = AppColors.muted,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Edit and delete both receive actionItem, so each action can close the sheet as it
            // runs.
            HapticTextButton(onClick = TodoEditAction(viewModel, item, actionItem), modifier = Modifier.fillMaxWidth()) { Text("编辑") }
            HapticTextButton(onClick = ConfirmDeleteAction(item, actionItem, confirmDelete), modifier = Modifier.fillMaxWidth()) {
                Text("删除")
            }
        }
    }
    // Both the outside-tap dismissal and the cancel button use DismissConfirmAction on the same
    // holder. Confirm passes showMsg so the delete outcome can be reported as a toast.
    confirmDelete.value?.let { item ->
        AlertDialog(
            onDismissRequest = DismissConfirmAction(confirmDelete),
            confirmButton = {
                HapticTextButton(onClick = DeleteConfirmAction(viewModel, item, confirmDelete, showMsg)) { Text("删除") }
            },
            dismissButton = { HapticTextButton(onClick = DismissConfirmAction(confirmDelete)) { Text("取消") } },
            title = { Text("删除待办") },
            text = { Text("确定删除「${item.title}」吗？") },
        )
    }
}

/**
 * Shows incomplete items grouped by bucket, each group under a collapsible header. Header keys are
 * "bucket-" plus the enum name and row keys are item ids. Ids must be unique across all sections,
 * because LazyColumn throws on duplicate keys.
 */
@Composable
private fun IncompleteTodoList(
    list: List<TodoStats.IncompleteSection>,
    collapsed: Set<TodoStats.IncompleteBucket>,
    togglingItemId: String?,
    leavingItemId: String?,
    leavingItem: TodoItem?,
    onToggleBucket: (TodoStats.IncompleteBucket) -> Unit,
    onToggleCompleted: (TodoItem) -> Unit,
    onLongPress: (TodoItem) -> Unit,
) {
    // With no sections at all, only the hint is shown. A section list whose buckets are all
    // collapsed still shows its headers.
    if (list.isEmpty()) {
        EmptyHint("暂无未完成待办")
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // An empty collapsed set means every bucket is expanded; a collapsed bucket contributes
        // only its header item.
        list.forEach { section ->
            val expanded = section.bucket !in collapsed
            item(key = "bucket-${section.bucket.name}", content = incompleteSectionHeader(section, expanded, onToggleBucket))
            if (expanded) {
                items(section.items, key = { it.id }) { todo ->
                    TodoRow(
                        item = todo,
                        overdue = section.bucket == TodoStats.IncompleteBucket.OVERDUE,
                        isToggling = togglingItemId == todo.id,
                        isLeaving = leavingItemId == todo.id,
                        onToggleCompleted = IncompleteToggleAction(onToggleCompleted, todo),
                        onLongPress = IncompleteLongPressAction(onLongPress, todo),
                    )
                }
            }
        }
        // The trailing 80 dp spacer lets the last row scroll clear of the floating add button.
        item {
            Spacer(Modifier.height(80.dp))
        }
    }
}

/**
 * Shows a horizontally scrolling row of filter chips above the completed items, grouped by day. It
 * also runs a two-step custom date range picker. The CUSTOM filter reaches the caller only through
 * onCustomRange, after both dates are confirmed.
 */
@Composable
private fun CompletedTodoList(
    list: List<TodoStats.CompletedDayGroup>,
    filter: TodoStats.CompletedFilter,
    customStart: LocalDate?,
    customEnd: LocalDate?,
    togglingItemId: String?,
    leavingItemId: String?,
    leavingItem: TodoItem?,
    onFilter: (TodoStats.CompletedFilter) -> Unit,
    onCustomRange: (LocalDate, LocalDate) -> Unit,
    onToggleCompleted: (TodoItem) -> Unit,
    onLongPress: (TodoItem) -> Unit,
) {
    // Start and end sheets are separate flags, so at most one date sheet is normally open at a
    // time.
    var showCustomStart by remember { mutableStateOf(false) }
    var showCustomEnd by remember { mutableStateOf(false) }
    // Holds the confirmed start while the end sheet is open. It is seeded once from customStart
    // and is not re-keyed, but the start sheet's confirm always overwrites it before the end sheet
    // opens.
    var draftStart by remember { mutableStateOf(customStart ?: LocalDate.now()) }

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Adds one chip per enum entry in declaration order. Tapping CUSTOM opens the
            // start-date sheet instead of applying a filter, even when CUSTOM is already selected.
            TodoStats.CompletedFilter.entries.forEach { f ->
                HapticFilterChip(
                    selected = filter == f,
                    onClick = {
                        if (f == TodoStats.CompletedFilter.CUSTOM) showCustomStart = true else onFilter(f)
                    },
                    label = {
                        val label = when {
                            // The CUSTOM chip shows the stored range once a start exists. With no
                            // end, or an end equal to the start, it shows just the start's ISO
                            // date; otherwise it shows "start~end". Without a start it falls back
                            // to the enum's label.
                            f == TodoStats.CompletedFilter.CUSTOM && customStart != null -> {
                                val end = customEnd ?: customStart
                                if (customStart == end) customStart.toString() else "$customStart~$end"
                            }
                            else -> f.label
                        }
                        Text(label)
                    },
                )
            }
        }

        // The chips stay above the empty hint, so the user can still widen the range.
        if (list.isEmpty()) {
            EmptyHint("该时间范围内暂无已完成待办")
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each day adds a header keyed "day-" plus its date, then its rows by index count.
                // Row keys come from CompletedKeyAt, so two days must not yield the same key.
                list.forEach { group ->
                    item(key = "day-${group.date}", content = completedDayHeader(group))
                    items(
                        group.items.size,
                        key = CompletedKeyAt(CompletedItemKey, group.items),
                        itemContent = completedItemContent(group.items, leavingItemId, leavingItem, togglingItemId, onToggleCompleted, onLongPress),
                    )
                }
                // This spacer does the same job as in the incomplete list: it keeps the last row
                // clear of the add button.
                item {
                    Spacer(Modifier.height(80.dp))
                }
            }
        }
    }

    // Step one of the custom range. Confirming stores the start, closes this sheet and opens the
    // end sheet. Dismissing abandons the flow without calling onCustomRange.
    if (showCustomStart) {
        DateWheelSheet(
            initialDate = customStart ?: LocalDate.now(),
            title = "自定义开始日期",
            onDismiss = { showCustomStart = false },
            onConfirm = { start ->
                draftStart = start
                showCustomStart = false
                showCustomEnd = true
            },
        )
    }
    // Step two opens at the stored end, or else at the new start. Confirming sends draftStart
    // together with the picked end as they stand; no reordering happens in this function.
    if (showCustomEnd) {
        DateWheelSheet(
            initialDate = customEnd ?: draftStart,
            title = "自定义结束日期",
            onDismiss = { showCustomEnd = false },
            onConfirm = { end ->
                showCustomEnd = false
                onCustomRange(draftStart, end)
            },
        )
    }
}

/**
 * Draws a full-width, haptic-clickable bucket header reading "label · count", coloured danger when
 * overdue. An up chevron marks expanded and a down chevron collapsed; the icon has no content
 * description, so the text carries the meaning.
 */
@Composable
internal fun BucketHeader(
    label: String,
    count: Int,
    expanded: Boolean,
    isOverdue: Boolean,
    onToggle: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickableWithHaptic(onClick = onToggle)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "$label · $count",
            modifier = Modifier.weight(1f),
            color = if (isOverdue) AppColors.danger else AppColors.textPrimary,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Icon(
            imageVector = if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = null,
            tint = AppColors.muted,
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun TodoRow(
    item: TodoItem,
    isToggling: Boolean,
    isLeaving: Boolean,
    onToggleCompleted: () -> Unit,
    onLongPress: () -> Unit,
    overdue: Boolean = false,
) {
    // Builds the meta line from the formatted date range and the due time, joined with " · ". If
    // both are missing, the result is an empty string.
    val meta = buildList {
        TodoStats.formatDateRange(item)?.let { add(it) }
        // Only the first five characters of the time are kept, so "09:30:00" shows as "09:30". A
        // blank time is skipped entirely.
        item.dueTime?.takeIf { it.isNotBlank() }?.let { add(it.take(5)) }
    }.joinToString(" · ")
    val view = LocalView.current
    AnimatedVisibility(
        visible = !isLeaving,
        enter = fadeIn(tween(220)) + expandVertically(tween(280, easing = FastOutSlowInEasing)),
        exit = fadeOut(tween(260, easing = FastOutSlowInEasing)) + shrinkVertically(tween(380, easing = FastOutSlowInEasing)),
    ) {
        androidx.compose.material3.Surface(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(
                    onClick = TodoRowNoOpAction,
                    onLongClick = LongPressFeedbackAction(view, onLongPress),
                ),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surface.copy(alpha = if (AppColors.isDark()) 0.78f else 0.92f),
            border = BorderStroke(
                1.dp,
                if (overdue) AppColors.danger.copy(alpha = 0.35f)
                else MaterialTheme.colorScheme.outline.copy(alpha = 0.35f),
            ),
        ) {
            // The meta string is computed outside the animation block and passed down along with
            // the toggle callback and state flags.
            TodoRowContent(item, isToggling, isLeaving, overdue, meta, onToggleCompleted)
        }
    }
}

/**
 * A thin wrapper so both lists render their empty state the same way through EmptyBox.
 */
@Composable
private fun EmptyHint(text: String) {
    EmptyBox(text)
}

/**
 * A full-page editor for a new item (item == null) or an existing one. Field states are remembered
 * with item?.id as the key, so opening a different item resets them; picker flags are not keyed.
 * The end date falls back to the start date when the item has none.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TodoEditorPage(
    item: TodoItem?,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (String, String?, String?, String?, String?, Boolean) -> Unit,
    onMessage: (String) -> Unit = {},
) {
    val accent = AppColors.moduleAccent("todo")
    // The title starts empty for a new item; it is validated only on submit, not while typing.
    var title by remember(item?.id) { mutableStateOf(item?.title ?: "") }
    val startDateState = remember(item?.id) {
        mutableStateOf(TodoStats.parseDate(item?.startDate))
    }
    var startDate by startDateState
    val endDateState = remember(item?.id) {
        mutableStateOf(TodoStats.parseDate(item?.endDate) ?: TodoStats.parseDate(item?.startDate))
    }
    var endDate by endDateState
    val dueTimeState = remember(item?.id) {
        mutableStateOf(TodoStats.parseTime(item?.dueTime))
    }
    var dueTime by dueTimeState
    val noteState = remember(item?.id) { mutableStateOf(item?.note ?: "") }
    val note by noteState
    val showStartPickerState = remember { mutableStateOf(false) }
    var showStartPicker by showStartPickerState
    val showEndPickerState = remember { mutableStateOf(false) }
    var showEndPicker by showEndPickerState
    val showTimePickerState = remember { mutableStateOf(false) }
    var showTimePicker by showTimePickerState

    // Returns early while a save is in progress, and on a blank title reports a message instead of
    // saving. Otherwise it passes: the trimmed title; the start date as an ISO string; the end
    // date, or the start when there is no end; the time as "HH:mm" (9:05 becomes "09:05"); the
    // trimmed note, or null when blank; and noDate.
    fun submit() {
        if (saving) return
        if (title.isBlank()) {
            onMessage("标题不能为空")
            return
        }
        // noDate is true exactly when no start date is chosen; in that case the start and end
        // arguments are both null.
        val noDate = startDate == null
        onSave(
            title.trim(),
            startDate?.toString(),
            (endDate ?: startDate)?.toString(),
            dueTime?.let { "%02d:%02d".format(it.hour, it.minute) },
            note.trim().ifBlank { null },
            noDate,
        )
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text(if (item == null) "新建待办" else "编辑待办") },
                navigationIcon = {
                    HapticTextButton(onClick = onDismiss) { Text("返回") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface.copy(alpha = AppColors.topBarSurfaceAlpha),
                    navigationIconContentColor = AppColors.textPrimary,
                    titleContentColor = AppColors.textPrimary,
                    actionIconContentColor = AppColors.textPrimary,
                ),
            )
        },
        bottomBar = {
            Surface(
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.96f),
                tonalElevation = 2.dp,
            ) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
                    // Disabling the button while saving repeats the guard inside submit, so a tap
                    // that lands mid-save is ignored either way.
                    Button(
                        onClick = { submit() },
                        enabled = !saving,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = accent),
                    ) {
                        Text(if (saving) "保存中…" else "保存")
                    }
                }
            }
        },
        containerColor = androidx.compose.ui.graphics.Color.Transparent,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("标题") },
                singleLine = true,
                colors = appTextFieldColors(),
            )
            Text("日期范围", style = MaterialTheme.typography.labelLarge, color = AppColors.muted)
            // Two tappable boxes show the start and end dates. The end box is enabled only after a
            // start date exists, so an end is never chosen without a start.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                androidx.compose.material3.Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clickableWithHaptic(onClick = OpenStartPickerAction(showStartPickerState)),
                    shape = MaterialTheme.shapes.small,
                    border = androidx.compose.foundation.BorderStroke(
                        1.dp,
                        MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                    ),
                ) {
                    TodoEditorStartDateLabel(startDateState)
                }
                Text("~", color = AppColors.muted)
                androidx.compose.material3.Surface(
                    modifier = Modifier
                        .weight(1f)
                        .clickableWithHaptic(startDate != null, OpenEndPickerAction(showEndPickerState)),
                    shape = MaterialTheme.shapes.small,
                    border = androidx.compose.foundation.BorderStroke(
                        1.dp,
                        MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                    ),
                ) {
                    TodoEditorEndDateLabel(endDateState)
                }
            }
            // Clearing the dates also receives dueTimeState, since a time is only selectable while
            // a start date is set.
            if (startDate != null) {
                HapticTextButton(onClick = ClearDatesAction(startDateState, endDateState, dueTimeState)) { Text("清除日期") }
            }
            Text("具体时间（可选）", style = MaterialTheme.typography.labelLarge, color = AppColors.muted)
            // The time box uses the same start-date gate as the end-date box.
            androidx.compose.material3.Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickableWithHaptic(startDate != null, OpenTimePickerAction(showTimePickerState)),
                shape = MaterialTheme.shapes.small,
                border = androidx.compose.foundation.BorderStroke(
                    1.dp,
                    MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                ),
            ) {
                TodoEditorDueTimeLabel(startDateState, dueTimeState)
            }
            // The clear-time button appears only once a time is set, letting the user drop the
            // time but keep the dates.
            if (dueTime != null) {
                HapticTextButton(onClick = ClearDueTimeAction(dueTimeState)) { Text("清除时间") }
            }
            // The note is stored untrimmed while editing; trimming and blank-to-null happen only
            // in submit.
            OutlinedTextField(
                value = note,
                onValueChange = NoteChangeAction(noteState),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 120.dp),
                label = { Text("备注") },
                minLines = 4,
                colors = appTextFieldColors(),
            )
        }
    }

    // Confirming a start also moves the end forward when the end is missing or earlier than the
    // new start. For example, with end D and picked start D+3, the end becomes D+3. This keeps the
    // end on or after the start.
    if (showStartPicker) {
        DateWheelSheet(
            initialDate = startDate ?: LocalDate.now(),
            title = "选择开始日期",
            onDismiss = { showStartPicker = false },
            onConfirm = { picked ->
                startDate = picked
                if (endDate == null || endDate!!.isBefore(picked)) endDate = picked
                showStartPicker = false
            },
        )
    }
    // Also requires a start date, matching the gate on the end box, so the forced unwrap of
    // startDate inside holds. A picked end earlier than the start is clamped to the start.
    if (showEndPicker && startDate != null) {
        DateWheelSheet(
            initialDate = endDate ?: startDate!!,
            title = "选择结束日期",
            onDismiss = { showEndPicker = false },
            onConfirm = { picked ->
                endDate = if (picked.isBefore(startDate)) startDate else picked
                showEndPicker = false
            },
        )
    }
    // The wheel opens at the current time, or at 09:00 when none is set. Confirming builds a
    // LocalTime from the picked hour and minute.
    if (showTimePicker) {
        val draft = dueTime ?: LocalTime.of(9, 0)
        TimeWheelSheet(
            initialHour = draft.hour,
            initialMinute = draft.minute,
            title = "选择具体时间",
            onDismiss = { showTimePicker = false },
            onConfirm = { h, m ->
                dueTime = LocalTime.of(h, m)
                showTimePicker = false
            },
        )
    }
}
