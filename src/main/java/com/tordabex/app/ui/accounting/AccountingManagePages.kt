/*
 * Full-screen management pages of the accounting module and the pieces they share. ManagePageFrame
 * puts a transparent top bar over a column, and each page fills that column with a LazyColumn or a
 * scrolling form, plus a HalfScreenSheet or a pinned save button where editing happens. Form state
 * is remembered with the edited item as key (the category, the template or the ledger id), so
 * opening the form for another item reloads its fields while unsaved typing survives
 * recompositions. The pages only collect input and pass saving, deleting and toggling out through
 * callbacks. Helpers format auto-rule schedules and month-goal progress for display.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.material3.DropdownMenu
import com.tordabex.app.data.model.AccountingAutoRule
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.data.model.AccountingLedger
import com.tordabex.app.data.model.LedgerOverviewStats
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.FlowFilterChip
import com.tordabex.app.ui.components.HalfScreenSheet
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.theme.AppColors
import java.util.Locale

/** A full-screen page with a top bar, as the manage pages lay over the module. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ManagePageFrame(
    title: @Composable () -> Unit,
    navigationIcon: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxSize makes the frame cover its space, and the ColumnScope given to content lets
    // callers use weight(1f) to push a button to the bottom.
    Column(Modifier.fillMaxSize()) {
        // The container is transparent, so whatever is drawn behind the page shows through the
        // bar.
        TopAppBar(
            title = title,
            navigationIcon = navigationIcon,
            actions = actions,
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        content()
    }
}

/** A row of a manage list: the label opens the edit, the icon asks to delete. */
@Composable
fun ManageListRow(text: String, onEdit: () -> Unit, onDelete: () -> Unit) {
    // The whole row is clickable for edit. The delete button inside handles its own clicks, so
    // tapping the icon does not also start an edit.
    Surface(
        modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onEdit),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface.copy(alpha = AppColors.surfaceGlassAlpha),
    ) {
        Row(Modifier.padding(start = 14.dp, end = 4.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            HapticIconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "删除") }
        }
    }
}

/** Opens the category form, on the given category or (null) on a new one. */
internal fun openCategoryForm(
    editingCategory: MutableState<AccountingCategory?>,
    showForm: MutableState<Boolean>,
    category: AccountingCategory?,
) {
    // The category is set before the form is shown, so the form's remember(editing) keys already
    // see it. A null category opens an empty form for a new one.
    editingCategory.value = category
    showForm.value = true
}

/**
 * Plain setters and a getter over the form's MutableState, callable from non-composable callbacks.
 */
internal fun setCategoryName(name: MutableState<String>, value: String) {
    name.value = value
}

internal fun currentCategoryType(categoryType: MutableState<String>): String = categoryType.value

internal fun setCategoryType(categoryType: MutableState<String>, value: String) {
    categoryType.value = value
}

/** The user's own categories: add, rename or retype, and ask to delete. */
@Composable
fun CategoryManagePage(
    categories: List<AccountingCategory>,
    horizontalPadding: Dp,
    onBack: () -> Unit,
    onAddCategory: (String, String) -> Unit,
    onCategoryUpdate: (String, String, String) -> Unit,
    onRequestDelete: (AccountingCategory) -> Unit,
) {
    // The category the form edits, null for a new one. Together with showForm, this is the whole
    // state of the sheet.
    val editingCategory = remember { mutableStateOf<AccountingCategory?>(null) }
    val showForm = remember { mutableStateOf(false) }
    ManagePageFrame(
        title = { ManageTitle("分类管理")() },
        navigationIcon = { CategoryManageBackButton(onBack)() },
        actions = { CategoryManageTopBarActions(editingCategory, showForm)() },
    ) {
        // CategoryManageItemContent gets the delete request and both form states, and the
        // LazyColumn below draws its rows by index.
        val rows = CategoryManageItemContent(categories, onRequestDelete, editingCategory, showForm)
        LazyColumn(
            contentPadding = PaddingValues(horizontal = horizontalPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (categories.isEmpty()) item { Text("暂无自定义分类", color = AppColors.muted) }
            // Keys are category ids, so row state follows the category across list changes.
            items(categories.size, key = { categories[it].id }) { rows(it) }
        }
    }
    if (showForm.value) {
        val editing = editingCategory.value
        // Keyed on the edited category, so switching to another category, or to a new one, reloads
        // name and type. Because they are remembered inside this branch, closing the form drops
        // unsaved text.
        val name = remember(editing) { mutableStateOf(editing?.name.orEmpty()) }
        // New categories start as expense.
        val categoryType = remember(editing) { mutableStateOf(editing?.categoryType ?: "expense") }
        HalfScreenSheet(
            onDismiss = { showForm.value = false },
            title = if (editing != null) "编辑分类" else "新增分类",
            onConfirm = {
                if (name.value.isNotBlank()) {
                    // A blank name keeps the sheet open and sends nothing. Otherwise the name goes
                    // out as typed, without trimming, together with the chosen type.
                    if (editing != null) onCategoryUpdate(editing.id, name.value, categoryType.value)
                    else onAddCategory(name.value, categoryType.value)
                    // The form closes only after one of the two callbacks has been called.
                    showForm.value = false
                }
            },
        ) {
            OutlinedTextField(
                value = name.value,
                onValueChange = CategoryNameChangeLambda(name),
                label = { Text("分类名称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            FlowChipGroup { CategoryFormSheetChips(categoryType)() }
        }
    }
}

/** Entry templates: list, add and edit in a sheet, ask to delete. */
@Composable
fun TemplateManagePage(
    categories: List<AccountingCategory>,
    templates: List<AccountingEntryTemplate>,
    currency: String,
    screenHorizontalPadding: Dp,
    onBack: () -> Unit,
    onAddTemplate: (String, String, Double?, String?, String?) -> Unit,
    onEditTemplate: (String, String, String, Double?, String?, String?) -> Unit,
    onDeleteTemplate: (String) -> Unit,
) {
    val editingTemplate = remember { mutableStateOf<AccountingEntryTemplate?>(null) }
    val showForm = remember { mutableStateOf(false) }
    ManagePageFrame(
        title = { ManageTitle("记账模板")() },
        navigationIcon = { ManageBackButton(onBack)() },
        actions = {
            ManageAddButton {
                // Clearing editingTemplate before showing the form makes it a fresh add form,
                // because the fields below are reset through their remember keys.
                editingTemplate.value = null
                showForm.value = true
            }(this)
        },
    ) {
        // TemplateListContent supplies the LazyColumn body and is given the delete callback, the
        // currency and both form states.
        LazyColumn(
            contentPadding = PaddingValues(horizontal = screenHorizontalPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = TemplateListContent(templates, onDeleteTemplate, currency, editingTemplate, showForm),
        )
    }
    if (showForm.value) {
        val editing = editingTemplate.value
        val name = remember(editing) { mutableStateOf(editing?.name.orEmpty()) }
        val templateType = remember(editing) { mutableStateOf(editing?.entryType ?: "expense") }
        // An existing amount is turned back into input text with formatAmountInput; a template
        // without an amount gives an empty field.
        val amount = remember(editing) { mutableStateOf(editing?.amount?.let { formatAmountInput(it) }.orEmpty()) }
        val templateCategoryId = remember(editing) { mutableStateOf(editing?.categoryId.orEmpty()) }
        val note = remember(editing) { mutableStateOf(editing?.note.orEmpty()) }
        HalfScreenSheet(
            onDismiss = { showForm.value = false },
            title = if (editing != null) "编辑模板" else "新增模板",
            onConfirm = {
                if (name.value.isNotBlank()) {
                    // Parsed leniently. 12.5 gives 12.5, while an empty or non-numeric field such
                    // as 12a gives null, which is sent as no amount instead of blocking the save.
                    val amountValue = amount.value.trim().toDoubleOrNull()
                    // An empty category id means none and becomes null.
                    val categoryId = templateCategoryId.value.ifBlank { null }
                    // The note is trimmed and a blank note becomes null, while the name is passed
                    // untrimmed.
                    val noteValue = note.value.trim().ifBlank { null }
                    if (editing != null) onEditTemplate(editing.id, name.value, templateType.value, amountValue, categoryId, noteValue)
                    else onAddTemplate(name.value, templateType.value, amountValue, categoryId, noteValue)
                    // The sheet closes right after the callback, whichever of the two it was.
                    showForm.value = false
                }
            },
        ) {
            OutlinedTextField(
                value = name.value,
                onValueChange = TemplateNameChange(name),
                label = { Text("模板名称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            FlowChipGroup {
                // Only expense and income are offered. Changing the type goes through
                // TemplateTypeReset, which is also handed the category state.
                listOf("expense", "income").forEach { v ->
                    FlowFilterChip(
                        selected = templateType.value == v,
                        onClick = TemplateTypeReset(v, templateType, templateCategoryId),
                        label = { Text(AccountingStats.entryTypeLabel(v)) },
                    )
                }
            }
            OutlinedTextField(
                value = amount.value,
                onValueChange = AmountChangeHandler(amount),
                label = { Text("金额（可选）") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The category picker reads the template type and writes the chosen category id into
            // templateCategoryId.
            EntryCategorySection(categories, templateType, templateCategoryId)
            OutlinedTextField(
                value = note.value,
                onValueChange = NoteTextChangeHandler(note),
                label = { Text("备注（可选）") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** Whether the rule pages show their English texts. */
object AccountingAutoRulesUiLite {
    /**
     * Reads the default locale on every call, with no caching. Only the language part is compared,
     * so en-US and en-GB both give true.
     */
    fun isUsingEnglishStrings(): Boolean = Locale.getDefault().language == "en"
}

/**
 * Weekly rules index WEEKDAY_LABELS by weekday minus one, with a missing weekday taken as 1.
 * Weekday 3 picks the third label, and 0 or 8 give an empty suffix. Monthly rules take a missing
 * day as 1. Unknown schedule types are shown raw.
 */
fun autoRuleScheduleLabel(rule: AccountingAutoRule): String = when (rule.scheduleType) {
    "daily" -> "每天"
    "weekly" -> "每周" + WEEKDAY_LABELS.getOrElse((rule.weekday ?: 1) - 1) { "" }
    "monthly" -> "每月${rule.monthDay ?: 1}日"
    else -> rule.scheduleType
}

/**
 * Seven labels for weekdays 1 to 7, looked up by position.
 */
internal val WEEKDAY_LABELS = listOf("一", "二", "三", "四", "五", "六", "日")

/** One rule: name, schedule and amount; its menu edits, pauses or enables, and deletes. */
@Composable
fun AutoRuleListRow(
    rule: AccountingAutoRule,
    currency: String,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggleEnabled: () -> Unit,
) {
    // Menu state belongs to each row, so opening one row's menu leaves the others closed.
    val menuExpanded = remember { mutableStateOf(false) }
    Surface(
        modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onEdit),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface.copy(alpha = AppColors.surfaceGlassAlpha),
    ) {
        Row(Modifier.padding(start = 14.dp, top = 10.dp, bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(rule.name, fontWeight = FontWeight.SemiBold)
                // listOfNotNull drops the paused marker for enabled rules. An enabled rule
                // therefore shows two parts joined by a dot, and a disabled rule shows three.
                Text(
                    listOfNotNull(
                        autoRuleScheduleLabel(rule),
                        AccountingStats.entryTypeLabel(rule.entryType) + " " + AccountingStats.formatCurrency(rule.amount, currency),
                        if (rule.enabled) null else "已暂停",
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = AccountingColors.MutedText,
                )
            }
            HapticIconButton(onClick = AutoRuleListRowOpenMenu(menuExpanded)) { Icon(Icons.Default.MoreVert, contentDescription = "更多") }
            DropdownMenu(expanded = menuExpanded.value, onDismissRequest = AutoRuleListRowCloseMenu(menuExpanded)) {
                // AutoRuleListRowMenu returns a lambda that is invoked with the menu's
                // ColumnScope. It receives the three actions, the expanded state and the rule.
                AutoRuleListRowMenu(onEdit, onToggleEnabled, onDelete, menuExpanded, rule)(this)
            }
        }
    }
}

/** This ledger's income and expense targets for the month, with progress when given this month's overview. */
@Composable
fun AccountingMonthGoalsPage(
    ledger: AccountingLedger?,
    onClose: () -> Unit,
    onUpdate: (Double?, Double?) -> Unit,
    overview: LedgerOverviewStats? = null,
) {
    // Keyed on the ledger id, so switching ledgers reloads both targets; a missing target gives an
    // empty field.
    val incomeText = remember(ledger?.id) { mutableStateOf(ledger?.monthIncomeTarget?.let { formatAmountInput(it) }.orEmpty()) }
    val expenseText = remember(ledger?.id) { mutableStateOf(ledger?.monthExpenseTarget?.let { formatAmountInput(it) }.orEmpty()) }
    ManagePageFrame(title = { Text("月度目标", fontWeight = FontWeight.SemiBold) }, navigationIcon = { AccountingMonthGoalsBackButton(onClose)() }) {
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            // With no ledger, the message is shown and return@Column skips the fields. The save
            // button below is disabled as well.
            if (ledger == null) {
                Text("请先选择账本", modifier = Modifier.padding(16.dp), color = AppColors.muted)
                return@Column
            }
            AccountingMonthGoalsFields(incomeText, expenseText)(this)
            if (overview != null) {
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Progress uses the ledger's saved targets and not the text being typed, so it
                    // changes only once a save reaches the ledger.
                    GoalProgress("本月收入", overview.monthIncome, ledger.monthIncomeTarget, ledger.currency)
                    GoalProgress("本月支出", overview.monthExpense, ledger.monthExpenseTarget, ledger.currency)
                }
            }
        }
        // The save action is built from onUpdate and both text states.
        HapticButton(
            onClick = AccountingMonthGoalsSaveAction(onUpdate, incomeText, expenseText),
            enabled = ledger != null,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) { Text("保存") }
    }
}

@Composable
private fun GoalProgress(label: String, value: Double, target: Double?, currency: String) {
    // With a positive target, the text shows value over target and a rounded percent; 750 against
    // 1000 gives 75%. A null, zero or negative target gets the no-target wording instead, which
    // also avoids dividing by zero.
    val text = if (target != null && target > 0) {
        "$label ${AccountingStats.formatCurrency(value, currency)} / ${AccountingStats.formatCurrency(target, currency)}" +
            "（${"%.0f".format(value / target * 100)}%）"
    } else {
        "$label ${AccountingStats.formatCurrency(value, currency)} · 未设目标"
    }
    Text(text, style = MaterialTheme.typography.bodyMedium)
    // The bar is clamped to 0..1, so 1500 against 1000 reads 150% in the text but shows a full
    // bar.
    if (target != null && target > 0) {
        androidx.compose.material3.LinearProgressIndicator(
            progress = { (value / target).toFloat().coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
