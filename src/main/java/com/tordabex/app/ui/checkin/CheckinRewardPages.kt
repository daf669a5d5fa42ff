/*
 * Draws the reward screens of the check-in module: a manage list of reward rules, a history list
 * of reward instances, and an editor that creates or updates one rule. RewardRuleCard and
 * RewardInstanceCard render single entries and hand every action back through callbacks. The pages
 * keep only local UI state, such as the rule awaiting delete confirmation or the editor's field
 * texts. On save the editor turns its text fields into a CreateRewardRuleRequest or an
 * UpdateRewardRuleRequest. RewardPageFrame gives each page the same transparent top bar with a
 * back button.
 */
package com.tordabex.app.ui.checkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.CheckinItem
import com.tordabex.app.data.model.CreateRewardRuleRequest
import com.tordabex.app.data.model.RewardInstance
import com.tordabex.app.data.model.RewardRule
import com.tordabex.app.data.model.UpdateRewardRuleRequest
import com.tordabex.app.domain.CheckinStats
import com.tordabex.app.domain.formatDateTime
import com.tordabex.app.ui.components.AppBackground
import com.tordabex.app.ui.components.DateWheelSheet
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.FormBottomSaveBar
import com.tordabex.app.ui.components.HapticFilterChip
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.ModuleCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.appTextFieldColors
import java.time.LocalDate

/** What a rule must reach: completed days (or periods) in total, or in a row. */
internal val ACHIEVE_TYPE_OPTIONS = listOf("cumulative" to "累计达成", "consecutive" to "连续达成")

/** Once: the rule finishes after its first reward; repeat: it counts again from zero. */
internal val REWARD_MODE_OPTIONS = listOf("once" to "发放一次", "repeat" to "重复发放")

/** How long a granted reward stays valid. */
internal val VALIDITY_TYPE_OPTIONS = listOf("forever" to "长期有效", "days" to "限定天数")

/**
 * Maps an instance status to its display text. Any status other than the three known ones is shown
 * unchanged rather than blank.
 */
private fun statusLabel(status: String): String = when (status) {
    "pending" -> "待使用"
    "used" -> "已使用"
    "expired" -> "已过期"
    else -> status
}

/**
 * Renders one rule with its progress bar. readOnly turns off tap-to-edit, hides the switch and the
 * delete button, and shows a stopped label for disabled rules. Every callback defaults to a no-op,
 * so read-only callers can leave them out.
 */
@Composable
internal fun RewardRuleCard(
    rule: RewardRule,
    linkedItemName: String?,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    onEdit: () -> Unit = {},
    onEnabledChange: (Boolean) -> Unit = {},
    onDelete: () -> Unit = {},
) {
    val accent = AppColors.moduleAccent("checkin")
    ModuleCard(modifier = modifier.fillMaxWidth().clickableWithHaptic(enabled = !readOnly, onClick = onEdit)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(rule.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                // Each subtitle part is optional. The link is dropped when linkedItemName is null,
                // and the deadline is dropped when windowEndDate is null. The validity part is
                // dropped when the type is "days" but validityDays is null, and any type other
                // than "days" reads as long-term.
                Text(
                    listOfNotNull(
                        linkedItemName?.let { "关联「$it」" },
                        rule.windowEndDate?.let { "截止 $it" },
                        if (rule.validityType == "days") rule.validityDays?.let { "有效 $it 天" } else "长期有效",
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.muted,
                )
            }
            when {
                // A finished rule always shows the completed badge, whatever its enabled flag. The
                // stopped badge appears only in read-only mode, because otherwise the switch
                // already shows the enabled state.
                rule.finished -> Text("已完成", style = MaterialTheme.typography.labelMedium, color = AppColors.success)
                readOnly && !rule.enabled -> Text("已停用", style = MaterialTheme.typography.labelMedium, color = AppColors.muted)
            }
            if (!readOnly) {
                Switch(checked = rule.enabled, onCheckedChange = onEnabledChange)
            }
        }
        Spacer(Modifier.height(6.dp))
        // The fill is current/target clamped to 0..1: 3 of 7 gives about 0.43 and 9 of 7 gives 1.
        // A target of 0 or below draws an empty bar rather than dividing.
        LinearProgressIndicator(
            progress = {
                if (rule.progressTarget > 0) (rule.progressCurrent.toFloat() / rule.progressTarget).coerceIn(0f, 1f) else 0f
            },
            modifier = Modifier.fillMaxWidth(),
            color = accent,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A non-null progressLabel replaces the plain "current/target" text; without one, 3 of
            // 7 reads "3/7". weight(1f) pushes the delete button to the right edge.
            Text(
                rule.progressLabel ?: "${rule.progressCurrent}/${rule.progressTarget}",
                style = MaterialTheme.typography.labelSmall,
                color = AppColors.muted,
                modifier = Modifier.weight(1f),
            )
            if (!readOnly) {
                HapticTextButton(onClick = onDelete) { Text("删除") }
            }
        }
    }
}

/**
 * Passing onUnuse switches the card into history mode. There, only used instances get an undo
 * button, and onRedeem and onExtend are never offered. Without onUnuse, only pending instances get
 * the extend and use buttons, and every other status shows no button at all.
 */
@Composable
internal fun RewardInstanceCard(
    instance: RewardInstance,
    onRedeem: () -> Unit,
    onExtend: () -> Unit,
    modifier: Modifier = Modifier,
    onUnuse: (() -> Unit)? = null,
) {
    ModuleCard(modifier = modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(instance.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                // The parts run status, grant date, expiry and use time, each left out when null,
                // except that a missing expiry reads as long-term. The whole line takes the
                // warning colour whenever expiringSoon is set, whatever the status.
                Text(
                    listOfNotNull(
                        statusLabel(instance.status),
                        instance.grantDate?.let { "$it 获得" },
                        instance.expiresOn?.let { "$it 到期" } ?: "长期有效",
                        instance.usedAt?.let { "${formatDateTime(it)} 使用" },
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = if (instance.expiringSoon) AppColors.warning else AppColors.muted,
                )
            }
            if (onUnuse != null) {
                if (instance.status == "used") HapticTextButton(onClick = onUnuse) { Text("撤销使用") }
            } else if (instance.status == "pending") {
                HapticTextButton(onClick = onExtend) { Text("延期") }
                HapticTextButton(onClick = onRedeem) { Text("使用") }
            }
        }
    }
}

/** 奖励规则管理：列出规则及进度，启用、停用、删除，点按编辑。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckinRewardManagePage(
    rules: List<RewardRule>,
    linkedItems: List<CheckinItem>,
    onBack: () -> Unit,
    onSelect: (RewardRule) -> Unit,
    onEnabledChange: (RewardRule, Boolean) -> Unit,
    onDelete: (RewardRule) -> Unit,
) {
    // Holds the rule whose deletion awaits confirmation; null means no dialog. The state is local
    // to this page, so leaving the page drops an unconfirmed delete.
    var pendingDelete by remember { mutableStateOf<RewardRule?>(null) }
    RewardPageFrame(title = "奖励规则", onBack = onBack) {
        if (rules.isEmpty()) {
            EmptyBox("暂无奖励规则")
        } else {
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Rows are keyed by rule id, so ids must be unique or LazyColumn throws. A rule
                // whose linkedItemId matches no item gets a null name, and its link part is left
                // out of the card.
                items(rules, key = { it.id }) { rule ->
                    RewardRuleCard(
                        rule = rule,
                        linkedItemName = linkedItems.firstOrNull { it.id == rule.linkedItemId }?.name,
                        onEdit = { onSelect(rule) },
                        onEnabledChange = { onEnabledChange(rule, it) },
                        onDelete = { pendingDelete = rule },
                    )
                }
            }
        }
    }
    // The dialog is drawn after the frame, so it overlays the whole page. Confirming clears
    // pendingDelete before calling onDelete, so the dialog closes whatever onDelete does.
    // Dismissing, or tapping outside, only clears the state.
    pendingDelete?.let { rule ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                HapticTextButton(onClick = {
                    pendingDelete = null
                    onDelete(rule)
                }) { Text("删除") }
            },
            dismissButton = { HapticTextButton(onClick = { pendingDelete = null }) { Text("取消") } },
            title = { Text("删除奖励规则") },
            text = { Text("确定删除「${rule.name}」吗？已发放的奖励不受影响。") },
        )
    }
}

/** 奖励历史：已使用与已过期的奖励，已使用的可撤销回待使用。 */
@Composable
fun CheckinRewardHistoryPage(
    instances: List<RewardInstance>,
    onBack: () -> Unit,
    onUseInstance: (RewardInstance) -> Unit,
) {
    RewardPageFrame(title = "奖励历史", onBack = onBack) {
        if (instances.isEmpty()) {
            EmptyBox("暂无历史奖励")
        } else {
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // History cards pass onUnuse, which hides the redeem and extend buttons, so the
                // empty lambdas given for those are never reached. Undo reaches the caller through
                // onUseInstance.
                items(instances, key = { it.id }) { instance ->
                    RewardInstanceCard(instance = instance, onRedeem = {}, onExtend = {}, onUnuse = { onUseInstance(instance) })
                }
            }
        }
    }
}

/**
 * Stacks a transparent TopAppBar over the content, inside a Column padded below the status bar.
 * The content runs in ColumnScope, so a caller can give it weight; the editor does this to keep
 * its save bar at the bottom.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RewardPageFrame(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        TopAppBar(
            title = { Text(title, fontWeight = FontWeight.SemiBold) },
            navigationIcon = {
                HapticIconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        content()
    }
}

/** 奖励规则编辑：名称、关联打卡项、达成条件与截止日、发放方式、有效期。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CheckinRewardEditorPage(
    rule: RewardRule?,
    linkedItems: List<CheckinItem>,
    saving: Boolean,
    onClose: () -> Unit,
    onCreate: (CreateRewardRuleRequest) -> Unit,
    onUpdate: (String, UpdateRewardRuleRequest) -> Unit,
) {
    // Every field is remembered with rule as its key. Passing another rule, or switching between
    // null and a rule, resets all inputs to that rule's values or to the defaults. Numbers are
    // kept as text so that partial or empty input can be typed.
    var name by remember(rule) { mutableStateOf(rule?.name.orEmpty()) }
    var description by remember(rule) { mutableStateOf(rule?.description.orEmpty()) }
    // Without a rule, the first offered item is preselected. With no items the id is empty, no
    // item matches it, and the form stays invalid.
    var linkedItemId by remember(rule) { mutableStateOf(rule?.linkedItemId ?: linkedItems.firstOrNull()?.id.orEmpty()) }
    var achieveType by remember(rule) { mutableStateOf(rule?.achieveType ?: "cumulative") }
    var targetCount by remember(rule) { mutableStateOf((rule?.targetCount ?: 7).toString()) }
    var windowEndDate by remember(rule) { mutableStateOf(rule?.windowEndDate.orEmpty()) }
    var rewardMode by remember(rule) { mutableStateOf(rule?.rewardMode ?: "once") }
    var validityType by remember(rule) { mutableStateOf(rule?.validityType ?: "forever") }
    var validityDays by remember(rule) { mutableStateOf(rule?.validityDays?.toString() ?: "7") }
    // The date-sheet flag has no key, so an open sheet stays open across a change of rule.
    var datePickerOpen by remember { mutableStateOf(false) }
    val linked = linkedItems.firstOrNull { it.id == linkedItemId }
    val unit = CheckinStats.streakUnitLabel(linked?.scheduleType)
    // Blank or unparseable number text counts as 0: emptying the target field gives 0, which
    // disables saving.
    val target = targetCount.toIntOrNull() ?: 0
    val days = validityDays.toIntOrNull() ?: 0
    // Saving needs a non-blank name, an existing linked item and a target above 0. A day count
    // above 0 is required only for the "days" validity type, so a blank day count does not block a
    // long-term reward.
    val valid = name.isNotBlank() && linked != null && target > 0 && (validityType != "days" || days > 0)

    AppBackground {
        Column(modifier = Modifier.fillMaxSize()) {
            RewardPageFrame(title = if (rule == null) "新建奖励规则" else "编辑奖励规则", onBack = onClose) {
                // weight(1f) gives the scrolling form all the height left after the top bar, which
                // keeps the save bar below it always visible.
                Column(
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("奖励名称") },
                        singleLine = true,
                        colors = appTextFieldColors(),
                    )
                    Text("关联打卡项", style = MaterialTheme.typography.labelLarge)
                    if (linkedItems.isEmpty()) {
                        Text("请先新建打卡计划", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Item chips are enabled only when creating. The update request has no
                        // linkedItemId field, so an existing rule keeps its link.
                        linkedItems.forEach { item ->
                            HapticFilterChip(
                                selected = item.id == linkedItemId,
                                onClick = { linkedItemId = item.id },
                                label = { Text(item.name) },
                                enabled = rule == null,
                            )
                        }
                    }
                    RewardOptionChips("达成条件", ACHIEVE_TYPE_OPTIONS, achieveType) { achieveType = it }
                    // Input keeps only digits, at most three of them: typing "1a2345" leaves
                    // "123". The target therefore stays within 0..999, and its label names the
                    // unit for the linked item's schedule.
                    OutlinedTextField(
                        value = targetCount,
                        onValueChange = { v -> targetCount = v.filter { it.isDigit() }.take(3) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("目标（$unit）") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        colors = appTextFieldColors(),
                    )
                    // Tapping the deadline text opens the date sheet. The clear button appears
                    // only while a deadline is set, and it resets the deadline to blank, which
                    // displays and saves as no deadline.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "截止日：${windowEndDate.ifBlank { "不限" }}",
                            modifier = Modifier.weight(1f).clickableWithHaptic { datePickerOpen = true },
                        )
                        if (windowEndDate.isNotBlank()) {
                            HapticTextButton(onClick = { windowEndDate = "" }) { Text("不限") }
                        }
                    }
                    RewardOptionChips("发放方式", REWARD_MODE_OPTIONS, rewardMode) { rewardMode = it }
                    RewardOptionChips("有效期", VALIDITY_TYPE_OPTIONS, validityType) { validityType = it }
                    // The day-count field shows only for the "days" type. Its text is kept when
                    // the user switches to long-term, but the save reads it only for "days".
                    if (validityType == "days") {
                        OutlinedTextField(
                            value = validityDays,
                            onValueChange = { v -> validityDays = v.filter { it.isDigit() }.take(3) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("有效天数") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            colors = appTextFieldColors(),
                        )
                    }
                    OutlinedTextField(
                        value = description,
                        onValueChange = { description = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("说明") },
                        minLines = 2,
                        colors = appTextFieldColors(),
                    )
                }
                // navigationBarsPadding keeps the save button above the system navigation bar. The
                // bar is enabled only while valid holds.
                Column(modifier = Modifier.navigationBarsPadding()) {
                    FormBottomSaveBar(
                        saving = saving,
                        enabled = valid,
                        accent = AppColors.moduleAccent("checkin"),
                        onSave = {
                            val validity = if (validityType == "days") days else null
                            if (rule == null) {
                                // Create sends a blank description and a blank deadline as null,
                                // and takes personId from the linked item. The validity day count
                                // is null unless the type is "days".
                                onCreate(
                                    CreateRewardRuleRequest(
                                        personId = linked?.personId.orEmpty(),
                                        name = name.trim(),
                                        description = description.trim().ifBlank { null },
                                        linkedItemId = linkedItemId,
                                        achieveType = achieveType,
                                        targetCount = target,
                                        windowEndDate = windowEndDate.ifBlank { null },
                                        rewardMode = rewardMode,
                                        validityType = validityType,
                                        validityDays = validity,
                                    ),
                                )
                            } else {
                                // Update is keyed by rule.id and sends the trimmed description and
                                // the deadline text as they are. A cleared field therefore goes
                                // out as an empty string, not null, and no linked item or person
                                // is sent.
                                onUpdate(
                                    rule.id,
                                    UpdateRewardRuleRequest(
                                        name = name.trim(),
                                        description = description.trim(),
                                        achieveType = achieveType,
                                        targetCount = target,
                                        windowEndDate = windowEndDate,
                                        rewardMode = rewardMode,
                                        validityType = validityType,
                                        validityDays = validity,
                                    ),
                                )
                            }
                        },
                    )
                }
            }
        }
    }
    // The sheet is drawn outside AppBackground as an overlay. It opens on the saved deadline, or
    // on today when the deadline is blank or is not a parseable ISO date. Confirming stores the
    // picked date through CheckinStats.toDateKey and then closes the sheet.
    if (datePickerOpen) {
        DateWheelSheet(
            initialDate = runCatching { LocalDate.parse(windowEndDate) }.getOrNull() ?: LocalDate.now(),
            onDismiss = { datePickerOpen = false },
            onConfirm = {
                windowEndDate = CheckinStats.toDateKey(it)
                datePickerOpen = false
            },
            title = "选择截止日",
        )
    }
}

/**
 * Draws a titled row of chips from (value, label) pairs. A chip is selected when its value equals
 * selected, so a value outside the options leaves none selected. A tap reports the value, not the
 * label.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RewardOptionChips(title: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Text(title, style = MaterialTheme.typography.labelLarge)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for ((value, label) in options) {
            HapticFilterChip(selected = selected == value, onClick = { onSelect(value) }, label = { ScheduleTypeLabel(label)() })
        }
    }
}
