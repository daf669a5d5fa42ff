/*
 * Builds the check-in home screen from CheckinViewModel state: an overview card, today's plan
 * cards, a collapsible resting group, reward sections and a week or month calendar, plus a detail
 * sheet and a reward-extension dialog. CheckinScreen reads the state snapshot and the view-model
 * queries, and turns each plan into a CheckinPlanCardModel through planCardModel. It then hands
 * the results and its MutableState holders to CheckinScreenLazyColumnContent for the list body.
 * Those holders are the screen's shared UI state: setting detailItem or extendInstance opens the
 * sheet or dialog drawn after the list, and clearing it closes them. The remaining composables are
 * stateless cards, headers and sheets driven only by their parameters.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.EventNote
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CalendarDayCell
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CheckinLog
import com.tordabex.app.data.model.CheckinOverviewStats
import com.tordabex.app.data.model.CheckinRewardUnlock
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.domain.CheckinLabels
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.HalfScreenSheet
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.LoadingBox
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.PullRefreshContainer
import com.tordabex.app.ui.components.StatCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.appTextFieldColors
import java.time.LocalDate
import java.time.YearMonth

/** 打卡模块主页：今日计划、奖励、日历。 */
@Composable
fun CheckinScreen(viewModel: CheckinViewModel, snackbarHostState: SnackbarHostState) {
    // collectAsState makes the screen recompose on every uiState emission, and s is the snapshot
    // read for this pass. The State object itself is also passed on, so the list content can read
    // it.
    val state = viewModel.uiState.collectAsState()
    val s = state.value
    val scope = rememberCoroutineScope()
    // Wraps showSoftToast with this screen's coroutine scope and snackbar host, so any callback
    // can show a message by passing just the text.
    val showMsg: (String) -> Unit = { msg -> showSoftToast(scope, snackbarHostState, msg) }
    // These holders are created before the early returns below, so their values survive the
    // loading and error passes and are still there when data arrives.
    val detailItem = remember { mutableStateOf<CheckinItem?>(null) }
    val restExpanded = remember { mutableStateOf(false) }
    val extendInstance = remember { mutableStateOf<RewardInstance?>(null) }
    val calendarExpanded = remember { mutableStateOf(false) }
    // The calendar anchor starts at the first nowDate seen and has no key, so later clock updates
    // do not move it. Only the paging arrows, through the list content, change it.
    val calendarAnchor = remember { mutableStateOf(s.nowDate) }
    // Entering the page brings the clock up to date, so waiting cards open on time.
    LaunchedEffect(Unit) { viewModel.refreshClock() }

    // The spinner shows only while no data has arrived yet. During a refresh with data already
    // present, the old content stays on screen.
    if (s.loading && s.data == null) {
        LoadingBox()
        return
    }
    // Reaching this point with no data means the load ended without any. The error text is shown,
    // or a generic failure message when error is null.
    if (s.data == null) {
        EmptyBox(s.error ?: "加载失败")
        return
    }

    val today = s.nowDate
    // Items, logs and unlocks come from view-model queries on every pass rather than from s
    // directly. All counts below use these lists.
    val items = viewModel.personItems()
    val logs = viewModel.personLogs()
    val unlocks = viewModel.personUnlocks()
    // Only normal items take part. Today's list holds those scheduled for today, sorted by
    // available time. Every other normal item falls into resting, found with `in`, which compares
    // items by equality.
    val normals = items.filter { CheckinStats.isNormalItem(it) }
    val todayItems = CheckinStats.sortPlanItemsByAvailableTime(normals.filter { CheckinStats.isScheduledDay(it, today) })
    val resting = normals.filter { it !in todayItems }
    val anchor = calendarAnchor.value
    // Expanded shows the whole month containing the anchor, and collapsed shows the week around
    // it. The title follows the same choice, and calendarRangeStats is computed from whichever
    // cells were built.
    val calendarCells = if (calendarExpanded.value) {
        CheckinStats.buildMonthCalendar(normals, logs, YearMonth.from(anchor), today)
    } else {
        CheckinStats.buildWeekCalendar(normals, logs, anchor, today)
    }
    val calendarTitle = if (calendarExpanded.value) {
        CheckinStats.formatMonthTitle(YearMonth.from(anchor))
    } else {
        CheckinStats.formatWeekTitle(anchor)
    }

    // The refresh's done callback becomes load's completion, so the pull indicator keeps running
    // until loading ends. Every card model is rebuilt from the same snapshot s.
    PullRefreshContainer(onRefresh = { done -> viewModel.load { done() } }) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            content = CheckinScreenLazyColumnContent(
                overview = viewModel.overview(),
                data = s.data,
                normals = normals,
                todayModels = todayItems.map { planCardModel(it, logs, unlocks, s) },
                resting = resting,
                restingModels = resting.map { planCardModel(it, logs, unlocks, s) },
                rewardRules = viewModel.personRewardRules(),
                pendingRewardInstances = viewModel.pendingRewardInstances(),
                allItems = items,
                stateDelegate = state,
                viewModel = viewModel,
                showMsg = showMsg,
                detailItemDelegate = detailItem,
                restExpandedDelegate = restExpanded,
                extendInstanceDelegate = extendInstance,
                calendarCells = calendarCells,
                calendarTitle = calendarTitle,
                calendarStats = CheckinStats.calendarRangeStats(calendarCells),
                calendarExpandedDelegate = calendarExpanded,
                calendarAnchorDelegate = calendarAnchor,
            ),
        )
    }

    // The detail sheet shows while detailItem holds an item. Edit clears the holder before opening
    // the editor, so the sheet is gone when the editor appears.
    detailItem.value?.let { item ->
        CheckinItemDetailSheet(
            item = item,
            allItems = items,
            logs = logs,
            unlocks = unlocks,
            today = today,
            onDismiss = { detailItem.value = null },
            onEdit = {
                detailItem.value = null
                viewModel.openEditEditor(item)
            },
        )
    }
    // The dialog closes before the extension request starts. The result message is shown as a
    // toast, and the callback's second value is ignored.
    extendInstance.value?.let { instance ->
        ExtendRewardDialog(
            instance = instance,
            onDismiss = { extendInstance.value = null },
            onConfirm = { days ->
                extendInstance.value = null
                viewModel.extendRewardInstance(instance.id, days) { msg, _ -> showMsg(msg) }
            },
        )
    }
}

/** One plan card's figures for today: count, target, time gate, streak. */
private fun planCardModel(
    item: CheckinItem,
    logs: List<CheckinLog>,
    unlocks: List<CheckinRewardUnlock>,
    s: CheckinUiState,
): CheckinPlanCardModel {
    // Everything is computed against the snapshot's nowDate and nowTime, so a stale clock keeps
    // cards waiting; this is why the screen refreshes the clock on entry. The date key is the form
    // the log lookups take.
    val today = s.nowDate
    val todayKey = CheckinStats.toDateKey(today)
    val isPeriod = CheckinStats.isPeriodSchedule(item.scheduleType)
    val scheduled = CheckinStats.isScheduledDay(item, today)
    // Period schedules count the checked days within the current period, while other schedules
    // count today's logs. For example, a weekly plan checked on two days this week has progress 2.
    val progress = if (isPeriod) {
        CheckinStats.countPeriodCheckedDays(item, logs, today)
    } else {
        CheckinStats.getCheckinCount(logs, item.id, todayKey)
    }
    val target = CheckinStats.getExecutionTarget(item)
    val checked = CheckinStats.isCheckinComplete(item, logs, todayKey)
    val todayChecked = CheckinStats.isDayChecked(logs, item.id, todayKey)
    // Waiting means the plan is scheduled, not yet complete, has no log today, and its check time
    // has not been reached. A single log today ends waiting, even before that time.
    val waiting = scheduled && !checked && CheckinStats.getCheckinCount(logs, item.id, todayKey) == 0 &&
        !CheckinStats.isCheckTimeReached(item, today, s.nowTime)
    // The streak also takes unlocks, and the meta line shows it in the plan's own unit next to the
    // time and miss badges.
    val streak = CheckinStats.calcStreak(item, logs, unlocks, today)
    val meta = listOfNotNull(
        CheckinStats.formatAvailableTimeLabel(item.availableTime),
        "连续 ${CheckinStats.formatStreakCount(streak, item.scheduleType)}",
        CheckinLabels.allowedMissBadge(item),
    ).joinToString(" · ")
    // The order of the cases matters. An unscheduled day always reads as rest, and a period plan
    // checked today offers undo even when its target is met, because that case comes before the
    // completed one.
    val actionLabel = when {
        !scheduled -> "休息"
        isPeriod && todayChecked -> "撤回"
        checked -> "已完成"
        waiting -> CheckinStats.formatAvailableTimeLabel(item.availableTime)
        else -> "打卡"
    }
    // canToggle equals scheduled, so the button works on every scheduled day, including completed
    // and waiting ones. Only rest days disable it.
    return CheckinPlanCardModel(
        item = item,
        scheduled = scheduled,
        isPeriod = isPeriod,
        canToggle = scheduled,
        checked = checked,
        todayChecked = todayChecked,
        waiting = waiting,
        progress = progress,
        target = target,
        streak = streak,
        meta = meta,
        actionLabel = actionLabel,
    )
}

/**
 * Taps on the name column go to onDetail, taps elsewhere on the card go to onClick, and the button
 * calls onToggle. compact hides the meta line, and unscheduled plans show their name in the muted
 * colour.
 */
@Composable
internal fun CheckinPlanCard(
    model: CheckinPlanCardModel,
    compact: Boolean,
    onClick: () -> Unit,
    onDetail: () -> Unit,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val accent = AppColors.moduleAccent("checkin")
    ModuleCard(modifier = modifier.fillMaxWidth().clickableWithHaptic(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f).clickableWithHaptic(onClick = onDetail)) {
                Text(
                    model.item.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = if (model.scheduled) AppColors.textPrimary else AppColors.muted,
                )
                if (!compact) {
                    Text(model.meta, style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
                }
                // The bar and count appear only for targets above 1, so a single-execution plan
                // shows no bar and the division never sees 0. For example, 2 of 3 fills about
                // 0.67, and progress beyond the target is clamped to full.
                if (model.target > 1) {
                    Spacer(Modifier.height(6.dp))
                    LinearProgressIndicator(
                        progress = { (model.progress.toFloat() / model.target).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth(),
                        color = accent,
                    )
                    Text(
                        "${model.progress}/${model.target}",
                        style = MaterialTheme.typography.labelSmall,
                        color = AppColors.muted,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // The button is enabled only when canToggle holds. A checked plan turns it to the
            // success colour and puts a tick before the label.
            HapticButton(
                onClick = onToggle,
                enabled = model.canToggle,
                colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                    containerColor = if (model.checked) AppColors.success else accent,
                ),
            ) {
                if (model.checked) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(4.dp))
                }
                Text(model.actionLabel)
            }
        }
    }
}

@Composable
internal fun CheckinOverviewCard(
    stats: CheckinOverviewStats,
    todayLabel: String,
    modifier: Modifier = Modifier,
) {
    val accent = AppColors.moduleAccent("checkin")
    ModuleCard(modifier = modifier.fillMaxWidth()) {
        Text(todayLabel, style = MaterialTheme.typography.labelMedium, color = AppColors.muted)
        Spacer(Modifier.height(4.dp))
        Text(stats.encouragement, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        // todayRate is a percentage, so 75.0 fills 0.75 of the bar. Null fills nothing, and values
        // past 100 are clamped.
        LinearProgressIndicator(
            progress = { ((stats.todayRate ?: 0.0) / 100).toFloat().coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
            color = accent,
        )
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatCard("今日完成", "${stats.todayCompleted}/${stats.todayScheduled}", Modifier.weight(1f), accentColor = accent)
            StatCard("最长连续", "${stats.maxStreak}", Modifier.weight(1f), accentColor = accent)
            // monthRate is truncated, not rounded: 66.7 shows "66%", and null shows "--".
            StatCard(
                "本月完成率",
                stats.monthRate?.let { "${it.toInt()}%" } ?: "--",
                Modifier.weight(1f),
                accentColor = accent,
            )
        }
        // The pending-period summary and the next-open line are each optional. Each present line
        // gets its own 6dp spacer above it, and with both absent the card ends at the stat row.
        val pending = CheckinStats.formatPeriodPendingSummary(stats.weeklyPending, stats.monthlyPending)
        val next = stats.nextOpenLabel?.let { "下一项 $it 起可打卡" }
        listOfNotNull(pending, next).forEach {
            Spacer(Modifier.height(6.dp))
            Text(it, style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
        }
    }
}

/**
 * The action slot comes after the weighted title, so it sits at the right edge. The icon takes the
 * module accent, and the subtitle line is drawn only when one is given.
 */
@Composable
internal fun CheckinHomeSectionHeader(
    title: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    action: @Composable () -> Unit = {},
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = AppColors.moduleAccent("checkin"), modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(6.dp))
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            action()
        }
        if (subtitle != null) {
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
        }
    }
}

/**
 * The whole row toggles the group, and the arrow and its spoken description flip with expanded.
 * The count is shown in the label.
 */
@Composable
internal fun RestingHeader(count: Int, expanded: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onToggle).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("今日休息（$count）", style = MaterialTheme.typography.labelLarge, color = AppColors.muted, modifier = Modifier.weight(1f))
        Icon(
            if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
            contentDescription = if (expanded) "收起" else "展开",
            tint = AppColors.muted,
        )
    }
}

/**
 * The card holds no state of its own, and its button only reports onCreate.
 */
@Composable
internal fun CheckinEmptyState(onCreate: () -> Unit, modifier: Modifier = Modifier) {
    ModuleCard(modifier = modifier.fillMaxWidth()) {
        Icon(Icons.Default.EventNote, contentDescription = null, tint = AppColors.muted, modifier = Modifier.size(36.dp))
        Spacer(Modifier.height(8.dp))
        Text("还没有打卡计划", style = MaterialTheme.typography.titleMedium)
        Text("新建一个计划，每天照着做即可", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
        Spacer(Modifier.height(12.dp))
        HapticButton(onClick = onCreate) {
            Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("新建计划")
        }
    }
}

/** 周视图可展开为月视图；箭头按周或按月翻页；每天按完成度着色。 */
@Composable
internal fun CheckinCalendarSection(
    cells: List<CalendarDayCell>,
    expanded: Boolean,
    title: String,
    expandedToggle: () -> Unit,
    onPrev: () -> Unit,
    onNext: () -> Unit,
    onOpenDetail: () -> Unit,
    completionRate: Double?,
    modifier: Modifier = Modifier,
) {
    ModuleCard(modifier = modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            HapticIconButton(onClick = onPrev) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "上一页")
            }
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            HapticIconButton(onClick = onNext) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "下一页")
            }
            HapticTextButton(onClick = expandedToggle) { Text(if (expanded) "收起" else "展开") }
            HapticTextButton(onClick = onOpenDetail) { Text("明细") }
        }
        // The weekday header runs Monday to Sunday, so the cells must start on a Monday for the
        // columns to line up with the labels.
        Row(modifier = Modifier.fillMaxWidth()) {
            listOf("一", "二", "三", "四", "五", "六", "日").forEach { label ->
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    androidx.compose.material3.ProvideTextStyle(MaterialTheme.typography.labelSmall) { DayLabel(label)() }
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        // Cells are laid out seven per row: 35 cells give five rows, and a week view gives one. A
        // shorter last chunk would stretch its cells across the whole row.
        cells.chunked(7).forEach { week ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                week.forEach { cell ->
                    val date = LocalDate.parse(cell.date)
                    val status = heatmapLevelToStatus(cell.level)
                    // Each day is a square. Its colour comes from the cell's level mapped to a
                    // status, drawn at 35% opacity when the cell is outside the shown range, and
                    // today gets an accent border.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(6.dp))
                            .background(checkinStatusColor(status).copy(alpha = if (cell.inRange) 1f else 0.35f))
                            .then(
                                if (cell.isToday) {
                                    Modifier.border(2.dp, AppColors.moduleAccent("checkin"), RoundedCornerShape(6.dp))
                                } else {
                                    Modifier
                                },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        androidx.compose.material3.ProvideTextStyle(
                            MaterialTheme.typography.labelSmall.copy(color = checkinStatusLabelColor(status)),
                        ) { DayNumberLabel(date.dayOfMonth)() }
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
        }
        Spacer(Modifier.height(4.dp))
        CheckinStatusLegend(compact = true)
        // The rate is truncated to a whole percent, and null shows "--".
        Text(
            "全部完成天数占比：${completionRate?.let { "${it.toInt()}%" } ?: "--"}",
            style = MaterialTheme.typography.bodySmall,
            color = AppColors.muted,
        )
    }
}

/**
 * The sheet takes 40% of the screen height and offers two creation paths. Each row calls only its
 * own callback, not onDismiss.
 */
@Composable
fun CheckinAddChoiceSheet(onDismiss: () -> Unit, onCreateCheckin: () -> Unit, onCreateReward: () -> Unit) {
    HalfScreenSheet(onDismiss = onDismiss, title = "新建", heightFraction = 0.4f) {
        AddChoiceRow(Icons.Default.Today, "打卡计划", "按日、按周或按月重复的打卡事项", onCreateCheckin)
        Spacer(Modifier.height(8.dp))
        AddChoiceRow(Icons.Default.EmojiEvents, "奖励规则", "指定打卡项达标后自动发放奖励", onCreateReward)
    }
}

@Composable
private fun AddChoiceRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    ModuleCard(modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = AppColors.moduleAccent("checkin"))
            Spacer(Modifier.width(12.dp))
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
            }
        }
    }
}

/** 单个打卡项：统计与近 30 天明细。 */
@Composable
private fun CheckinItemDetailSheet(
    item: CheckinItem,
    allItems: List<CheckinItem>,
    logs: List<CheckinLog>,
    unlocks: List<CheckinRewardUnlock>,
    today: LocalDate,
    onDismiss: () -> Unit,
    onEdit: () -> Unit,
) {
    // Stats are remembered against all five inputs, so they are recomputed only when one of them
    // changes, not on every recomposition.
    val stats = remember(item, logs, today, allItems, unlocks) { CheckinStats.calcItemStats(item, logs, today, allItems, unlocks) }
    HalfScreenSheet(onDismiss = onDismiss, title = item.name, confirmText = "编辑", onConfirm = onEdit) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatCard("当前连续", CheckinStats.formatStreakCount(stats.streak, item.scheduleType), Modifier.weight(1f))
            StatCard("最长连续", CheckinStats.formatStreakCount(stats.bestStreak, item.scheduleType), Modifier.weight(1f))
            StatCard("累计完成", "${stats.totalCheckins}", Modifier.weight(1f))
        }
        Text(
            "本月完成 ${stats.monthCompleted}/${stats.monthScheduled}",
            style = MaterialTheme.typography.bodySmall,
            color = AppColors.muted,
        )
        // A null miss count is treated as 0, and the line appears only when allowedMissStatsLine
        // returns text. The description is shown only when it is not blank.
        CheckinStats.allowedMissStatsLine(item, stats.allowedMissUsed ?: 0)?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
        }
        item.description?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        Spacer(Modifier.height(8.dp))
        // The matrix covers the last 30 days up to today and asks detailCellStatus for each date.
        // The legend below explains its colours.
        CheckinItemRecordMatrix(
            dates = CheckinStats.detailRangeDates(CheckinStats.DetailRange.LAST_30, today),
            today = today,
            statusForDate = { CheckinStats.detailCellStatus(item, logs, it, today) },
        )
        CheckinStatusLegend(compact = true)
    }
}

/**
 * Plain muted text with 12dp of bottom padding to separate it from what follows;
 * RewardInstancesEmpty below uses the same style.
 */
@Composable
internal fun RewardRulesEmpty() {
    Text(
        "暂无奖励规则",
        style = MaterialTheme.typography.bodySmall,
        color = AppColors.muted,
        modifier = Modifier.padding(bottom = 12.dp),
    )
}

@Composable
internal fun RewardInstancesEmpty() {
    Text(
        "暂无待使用的奖励",
        style = MaterialTheme.typography.bodySmall,
        color = AppColors.muted,
        modifier = Modifier.padding(bottom = 12.dp),
    )
}

/** 奖励延期：输入天数。 */
@Composable
internal fun ExtendRewardDialog(instance: RewardInstance, onDismiss: () -> Unit, onConfirm: (Int) -> Unit) {
    // The text starts at "7" each time the dialog enters composition, because the state is not
    // keyed to the instance.
    var days by remember { mutableStateOf("7") }
    // Input keeps at most three digits, so the day count ranges over 0..999, and an empty field
    // confirms 0. Dismissing sends nothing.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("延期「${instance.name}」") },
        text = {
            OutlinedTextField(
                value = days,
                onValueChange = { v -> days = v.filter { it.isDigit() }.take(3) },
                label = { Text("延期天数") },
                singleLine = true,
                colors = appTextFieldColors(),
            )
        },
        confirmButton = {
            HapticTextButton(onClick = { onConfirm(days.toIntOrNull() ?: 0) }) { Text("确定") }
        },
        dismissButton = { HapticTextButton(onClick = onDismiss) { Text("取消") } },
    )
}

