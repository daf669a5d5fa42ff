/*
 * Two pages for a ledger's auto rules: a list where a rule can be added, edited, paused or
 * enabled, or deleted, and a form that creates or updates one rule. On the list page, deleting
 * only writes the rule id into pendingDeleteRuleId, which the caller owns; a confirmation dialog
 * shows while that id is set, and clearing it to null closes the dialog. The form keeps one
 * remembered state per field and checks them again on each recomposition. It then sends a create
 * or update request to the view model with a shared onDone callback. On an error that callback
 * shows a toast and leaves the form open; on success it shows the toast and then closes the form.
 */
package com.tordabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingAutoRule
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.CreateAccountingAutoRuleRequest
import com.tordabex.app.data.model.UpdateAccountingAutoRuleRequest
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.accounting.AccountingUiState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.accounting.AmountChangeHandler
import com.tordabex.app.ui.accounting.AutoRuleFormEnabledChips
import com.tordabex.app.ui.accounting.AutoRuleManageAddButton
import com.tordabex.app.ui.accounting.AutoRuleManageBackButton
import com.tordabex.app.ui.accounting.AutoRuleManageContent
import com.tordabex.app.ui.accounting.EntryCategorySection
import com.tordabex.app.ui.accounting.EntryTypeSection
import com.tordabex.app.ui.accounting.ManagePageFrame
import com.tordabex.app.ui.accounting.WEEKDAY_LABELS
import com.tordabex.app.ui.accounting.formatAmountInput
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.FlowFilterChip
import com.tordabex.app.ui.components.FormBottomSaveBar
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.components.toastThenClose
import com.tordabex.app.ui.theme.AppColors
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The ledger's auto rules: add, edit, pause or enable, and delete after a confirmation. */
@Composable
internal fun AccountingAutoRuleManagePage(
    autoRules: List<AccountingAutoRule>,
    currency: String,
    accountingViewModel: AccountingViewModel,
    pendingDeleteRuleId: MutableState<Long?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    Box(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        ManagePageFrame(
            title = { Text("自动记账", fontWeight = FontWeight.SemiBold) },
            navigationIcon = { AutoRuleManageBackButton(CloseAutoRuleManageAction(accountingViewModel))() },
            actions = { AutoRuleManageAddButton(OpenAutoRuleFormAction(accountingViewModel))(this) },
        ) {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = AutoRuleManageContent(
                    autoRules,
                    currency,
                    EditAutoRuleAction(accountingViewModel),
                    { id -> pendingDeleteRuleId.value = id },
                    SetAutoRuleEnabledAction(accountingViewModel, scope, snackbarHostState),
                ),
            )
        }
        // The dialog depends only on this id being set, not on the id still matching a rule in the
        // list.
        val deleteId = pendingDeleteRuleId.value
        if (deleteId != null) {
            // If no rule in the current list has this id, rule is null and the prompt leaves out
            // the quoted name.
            val rule = autoRules.firstOrNull { it.id == deleteId }
            AlertDialog(
                onDismissRequest = { pendingDeleteRuleId.value = null },
                confirmButton = { DeleteAutoRuleButton(accountingViewModel, deleteId, pendingDeleteRuleId, scope, snackbarHostState)() },
                dismissButton = { TextButton(onClick = { pendingDeleteRuleId.value = null }) { Text("取消") } },
                title = { Text("删除规则") },
                text = { Text("确定删除${rule?.name?.let { "「$it」" } ?: ""}吗？已生成的流水会保留。") },
            )
        }
    }
}

/**
 * Creates a rule, from scratch or from an entry (its type, amount, category, note and contact), or edits one. The
 * rule writes a pending entry on each due date; the schedule is daily, weekly on a weekday or monthly on a day.
 */
@Composable
internal fun AccountingAutoRuleFormPage(
    ledgerId: String,
    categories: List<AccountingCategory>,
    editingRule: AccountingAutoRule?,
    seedEntry: AccountingEntry?,
    accountingViewModel: AccountingViewModel,
    accountingState: AccountingUiState,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // Today's date key is taken once, in the Asia/Shanghai zone, and serves only as the default
    // start date for a new rule.
    val today = remember { AccountingStats.toDateKey(LocalDate.now(ZoneId.of("Asia/Shanghai"))) }
    val seedCategory = categories.firstOrNull { it.id == seedEntry?.categoryId }
    // Every field below is remembered without a key, so its first value comes from editingRule or
    // seedEntry when the page first composes, and later changes to those arguments do not reach
    // the fields. The name comes from the rule, or else the entry's note, or else the entry's
    // category name, or else it is empty. For example, a seed entry with no note in a category
    // named "餐饮" starts the name as "餐饮".
    val name = remember { mutableStateOf(editingRule?.name ?: seedEntry?.let { it.note ?: seedCategory?.name }.orEmpty()) }
    val entryType = remember { mutableStateOf(editingRule?.entryType ?: seedEntry?.entryType ?: "expense") }
    // The rule's amount wins over the entry's; with neither, the field starts empty.
    val amount = remember { mutableStateOf((editingRule?.amount ?: seedEntry?.amount)?.let { formatAmountInput(it) }.orEmpty()) }
    // An empty string here means no category, and save turns it into null.
    val categoryId = remember { mutableStateOf(editingRule?.categoryId ?: seedEntry?.categoryId.orEmpty()) }
    val note = remember { mutableStateOf(editingRule?.note ?: seedEntry?.note.orEmpty()) }
    // contactId is plain, not editable, and only the create request carries it.
    val contactId = editingRule?.contactId ?: seedEntry?.contactId
    // New rules default to monthly; the weekday defaults to today's day-of-week value from 1
    // (Monday) to 7 (Sunday).
    val scheduleType = remember { mutableStateOf(editingRule?.scheduleType ?: "monthly") }
    val weekday = remember { mutableStateOf(editingRule?.weekday ?: LocalDate.now().dayOfWeek.value) }
    val monthDay = remember { mutableStateOf((editingRule?.monthDay ?: LocalDate.now().dayOfMonth).toString()) }
    val startDate = remember { mutableStateOf(editingRule?.startDate ?: today) }
    val endDate = remember { mutableStateOf(editingRule?.endDate.orEmpty()) }
    val enabled = remember { mutableStateOf(editingRule?.enabled ?: true) }

    // Text that does not parse, or that parses to zero or less, gives null and disables saving;
    // "0" gives null and "12.5" gives 12.5.
    val amountValue = amount.value.trim().toDoubleOrNull()?.takeIf { it > 0 }
    // Only 1 to 31 is accepted; "0" and "32" both give null.
    val monthDayValue = monthDay.value.trim().toIntOrNull()?.takeIf { it in 1..31 }
    // LocalDate.parse expects ISO yyyy-MM-dd, so a month or day without its leading zero fails.
    fun validDate(s: String) = runCatching { LocalDate.parse(s) }.isSuccess
    // A month day is required only for the monthly schedule, and an end date must parse only when
    // one is entered.
    val canSave = name.value.isNotBlank() && amountValue != null && validDate(startDate.value) &&
        (endDate.value.isBlank() || validDate(endDate.value)) &&
        (scheduleType.value != "monthly" || monthDayValue != null)
    // An error leaves the form open for correction; a success waits for the toast and then closes
    // the form.
    val onDone: (String, Boolean) -> Unit = { msg, isError ->
        if (isError) showSoftToast(scope, snackbarHostState, msg)
        else scope.launch { toastThenClose(snackbarHostState, msg) { accountingViewModel.closeAutoRuleFormPage() } }
    }
    // canSave is checked again here. Repeating amountValue != null lets the compiler treat it as
    // non-null in the requests.
    val save = {
        if (canSave && amountValue != null) {
            // Only the field for the chosen schedule is sent. A weekly rule sends monthDay as null
            // even if the hidden month-day field still holds "15", and daily sends neither field.
            val weekdayValue = weekday.value.takeIf { scheduleType.value == "weekly" }
            val monthDayOrNull = monthDayValue.takeIf { scheduleType.value == "monthly" }
            // A blank end date becomes null.
            val end = endDate.value.trim().ifBlank { null }
            if (editingRule != null) {
                // clearEndDate is true only when the end field is now blank and the rule being
                // edited had an end date.
                accountingViewModel.updateAutoRule(
                    editingRule.id,
                    UpdateAccountingAutoRuleRequest(
                        name = name.value.trim(), entryType = entryType.value, amount = amountValue,
                        categoryId = categoryId.value.ifBlank { null }, note = note.value.trim().ifBlank { null },
                        scheduleType = scheduleType.value, weekday = weekdayValue, monthDay = monthDayOrNull,
                        enabled = enabled.value, startDate = startDate.value.trim(), endDate = end,
                        clearEndDate = end == null && editingRule.endDate != null,
                    ),
                    onDone,
                )
            } else {
                // Without a rule being edited, the form creates a rule in ledgerId.
                accountingViewModel.createAutoRule(
                    CreateAccountingAutoRuleRequest(
                        ledgerId = ledgerId, name = name.value.trim(), entryType = entryType.value, amount = amountValue,
                        categoryId = categoryId.value.ifBlank { null }, note = note.value.trim().ifBlank { null },
                        contactId = contactId, scheduleType = scheduleType.value, weekday = weekdayValue,
                        monthDay = monthDayOrNull, enabled = enabled.value, startDate = startDate.value.trim(), endDate = end,
                    ),
                    onDone,
                )
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        ManagePageFrame(
            title = { Text(if (editingRule != null) "编辑自动记账" else "新增自动记账", fontWeight = FontWeight.SemiBold) },
            navigationIcon = { AutoRuleManageBackButton { accountingViewModel.closeAutoRuleFormPage() }() },
        ) {
            // weight(1f) gives the scrolling column the height left over after the save bar placed
            // below it.
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text("规则名称") }, singleLine = true)
                EntryTypeSection(entryType)(this)
                OutlinedTextField(
                    amount.value,
                    AmountChangeHandler(amount),
                    Modifier.fillMaxWidth(),
                    label = { Text("金额") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                EntryCategorySection(categories, entryType, categoryId)
                OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = { Text("备注（可选）") }, singleLine = true)
                Text("周期", style = MaterialTheme.typography.labelLarge)
                FlowChipGroup {
                    // The first item of each pair is the string stored as scheduleType and
                    // compared in validation and save.
                    listOf("daily" to "每天", "weekly" to "每周", "monthly" to "每月").forEach { (v, label) ->
                        FlowFilterChip(scheduleType.value == v, { scheduleType.value = v }, { Text(label) })
                    }
                }
                // Switching schedules hides the other inputs but keeps their values; save drops
                // the unused ones.
                if (scheduleType.value == "weekly") {
                    FlowChipGroup {
                        // The stored weekday is the label index plus one, so the first label saves
                        // 1.
                        WEEKDAY_LABELS.forEachIndexed { i, label ->
                            FlowFilterChip(weekday.value == i + 1, { weekday.value = i + 1 }, { Text("周$label") })
                        }
                    }
                }
                if (scheduleType.value == "monthly") {
                    OutlinedTextField(
                        monthDay.value,
                        { monthDay.value = it.filter { c -> c.isDigit() } },
                        Modifier.fillMaxWidth(),
                        label = { Text("每月几号（1-31，超出当月天数按月末）") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                    )
                }
                // The dates are free text; only canSave enforces their format.
                OutlinedTextField(startDate.value, { startDate.value = it }, Modifier.fillMaxWidth(), label = { Text("开始日期（yyyy-MM-dd）") }, singleLine = true)
                OutlinedTextField(endDate.value, { endDate.value = it }, Modifier.fillMaxWidth(), label = { Text("结束日期（可选）") }, singleLine = true)
                FlowChipGroup { AutoRuleFormEnabledChips(enabled)() }
                // The note tells the user that due entries are recorded as pending and count
                // toward income and spending only after they are confirmed.
                Text("到期的流水以「待确认」记入，确认后才计入收支。", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
            }
            // saving is always false here, so the bar is gated only by canSave.
            FormBottomSaveBar(saving = false, enabled = canSave, accent = AppColors.accountingAccent, onSave = save)
        }
    }
}
