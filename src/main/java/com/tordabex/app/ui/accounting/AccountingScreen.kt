/*
 * Renders the accounting module as one Compose screen driven by AccountingViewModel.
 * AccountingScreen collects the view model's UI state and shows a loading or error box until data
 * exists. It then shows a tab row whose selection picks the entries, statistics, contacts or
 * settings tab, all inside a pull-to-refresh container. Each tab derives its figures from the
 * ledger's entries through AccountingStats and sends user actions back to the view model through
 * small callback objects. Deleting an entry is two steps: the row stores the entry in shared
 * dialog state, and the dialog's confirm button performs the delete.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoMode
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.ViewAgenda
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.data.model.CategoryBreakdownItem
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.components.AccountingDebtHeroCard
import com.tordabex.app.ui.components.EmptyBox
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.HeroGradientCard
import com.tordabex.app.ui.components.LoadingBox
import com.tordabex.app.ui.components.PullRefreshContainer
import com.tordabex.app.ui.components.SectionTitle
import com.tordabex.app.ui.components.StatCard
import com.tordabex.app.ui.components.clickableWithHaptic
import com.tordabex.app.ui.components.rememberListEntranceController
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.theme.AppColors
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** Colours of the accounting pages that are not in the shared theme. */
object AccountingColors {
    /**
     * A composable getter rather than a stored value, so it is read on each access and can only be
     * read from inside a composable.
     */
    val MutedText: Color @Composable get() = AppColors.muted
}

/**
 * The form type comes from the template first, then from the edited entry, then falls back to
 * "expense". With both arguments null it is "expense"; with no template and an entry whose type is
 * "income" it is "income"; when both are given, the template's type wins.
 */
fun openEntryForm(
    viewModel: AccountingViewModel,
    template: AccountingEntryTemplate? = null,
    editingEntry: AccountingEntry? = null,
) {
    viewModel.openEntryForm(type = template?.entryType ?: editingEntry?.entryType ?: "expense", template = template, entry = editingEntry)
}

/** Opens the entry form for a contact, on its first record type (a social expense). */
fun openContactEntryForm(viewModel: AccountingViewModel, contact: AccountingContact) {
    // The options list must not be empty, because first() throws on an empty list.
    val option = CONTACT_RECORD_TYPE_OPTIONS.first()
    // The preset passes the contact's id and name, followed by the option's entry type, record
    // kind, label and category system key, in that order.
    viewModel.openContactEntryForm(
        ContactEntryPreset(contact.id, contact.name, option.entryType, option.recordKind, option.label, option.categorySystemKey),
    )
}

/**
 * Finds the contact's relationship by id and appends its name in full-width parentheses, so
 * contact "A" with relationship "B" gives "A（B）". When no relationship has a matching id, the
 * plain contact name is returned.
 */
fun formatContactLabel(contact: AccountingContact, relationships: List<AccountingContactRelationship>): String {
    val relationship = relationships.firstOrNull { it.id == contact.relationshipId }?.name
    return if (relationship != null) "${contact.name}（$relationship）" else contact.name
}

/** The accounting module: entries with the overview, statistics, contacts and settings tabs. */
@Composable
fun AccountingScreen(viewModel: AccountingViewModel, snackbarHostState: SnackbarHostState) {
    // collectAsState recomposes the screen whenever the view model emits a new UI state.
    val state by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    // Binds the toast to this screen's coroutine scope and snackbar host, so callbacks further
    // down only need to pass the message text.
    val showMsg: (String) -> Unit = { showSoftToast(scope, snackbarHostState, it) }
    val data = state.data
    // Until data arrives this returns before any tab state is remembered. It shows the loader
    // while loading, otherwise the error text, or a default message when the error is null.
    if (data == null) {
        if (state.loading) LoadingBox() else EmptyBox(state.error ?: "加载失败")
        return
    }
    // rememberSaveable keeps the selected tab across configuration changes, and the screen starts
    // on the entries tab.
    val tab = rememberSaveable { mutableStateOf(AccountingTab.Entries) }
    val ledgerId = state.activeLedgerId
    // The ledger lists are recomputed only when the data or the active ledger changes. The
    // currency is read again on every recomposition.
    val entries = remember(data, ledgerId) { viewModel.ledgerEntries() }
    val categories = remember(data, ledgerId) { viewModel.ledgerCategories() }
    val contacts = remember(data, ledgerId) { viewModel.ledgerContacts() }
    val currency = viewModel.ledgerCurrency()
    // Holds the entry waiting for delete confirmation; null means no dialog is shown.
    val confirmDeleteEntry = remember { mutableStateOf<AccountingEntry?>(null) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // The row iterates AccountingTab.entries and marks the selection by ordinal, so tab
            // positions follow the enum's declaration order.
            TabRow(selectedTabIndex = tab.value.ordinal, containerColor = Color.Transparent) {
                AccountingTab.entries.forEach { t ->
                    Tab(
                        selected = tab.value == t,
                        onClick = { tab.value = t },
                        text = { Text(t.label) },
                        icon = { Icon(t.icon, contentDescription = null, modifier = Modifier.size(18.dp)) },
                    )
                }
            }
            // The tabs stay visible without a ledger, but the content is replaced. return@Column
            // leaves only the column lambda, so the button check and the dialog below still run.
            if (ledgerId == null) {
                EmptyBox("请先选择账本")
                return@Column
            }
            // done is called from load's completion callback, so the refresh indicator stays up
            // until the reload finishes.
            PullRefreshContainer(onRefresh = { done -> viewModel.load { done() } }) {
                when (tab.value) {
                    // A delete request from a row only stores the entry in confirmDeleteEntry,
                    // which opens the dialog below. Confirming a pending entry calls the view
                    // model straight away and reports the result through the toast.
                    AccountingTab.Entries -> EntriesTab(
                        ledgerId, entries, categories, contacts, currency, state.amountsVisible, viewModel,
                        onDeleteEntry = SetConfirmDeleteEntry(confirmDeleteEntry),
                        onConfirmEntry = { e -> viewModel.confirmEntry(e.id, AccountingScreenShowMsgLambda(showMsg)) },
                    )
                    AccountingTab.Stats -> StatsTab(ledgerId, entries, categories, currency)
                    // Relationships are fetched on each recomposition here and are not remembered
                    // like the other ledger lists.
                    AccountingTab.Contacts -> ContactsTab(entries, contacts, viewModel.ledgerContactRelationships(), currency, viewModel)
                    AccountingTab.Settings -> SettingsTab(viewModel, contacts, state.amountsVisible)
                }
            }
        }
        // The add button appears only on the entries tab with a ledger selected. It opens an empty
        // form, which defaults to the expense type.
        if (tab.value == AccountingTab.Entries && ledgerId != null) {
            FloatingActionButton(
                onClick = { openEntryForm(viewModel) },
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp).testTag("accounting-add"),
                containerColor = AppColors.accountingAccent,
                contentColor = Color.White,
            ) { Icon(Icons.Default.Add, contentDescription = "记一笔") }
        }
    }

    // The dialog sits after the Box, so it is drawn over the whole screen. Confirm deletes the
    // captured entry and clears the state, and both dismiss paths clear the state. The question
    // text names the entry's type label.
    val deleting = confirmDeleteEntry.value
    if (deleting != null) {
        AlertDialog(
            onDismissRequest = DismissDeleteAction(confirmDeleteEntry),
            confirmButton = {
                HapticTextButton(
                    onClick = ConfirmDeleteAction(
                        { e -> viewModel.deleteEntry(e.id, AccountingScreenShowMsgLambda(showMsg)) },
                        deleting,
                        confirmDeleteEntry,
                    ),
                ) { Text("删除") }
            },
            dismissButton = { HapticTextButton(onClick = DismissDeleteAction(confirmDeleteEntry)) { Text("取消") } },
            title = { Text("删除流水") },
            text = { Text("确定删除这笔${AccountingStats.entryTypeLabel(deleting.entryType)}吗？") },
        )
    }
}

@Composable
private fun EntriesTab(
    ledgerId: String,
    entries: List<AccountingEntry>,
    categories: List<AccountingCategory>,
    contacts: List<AccountingContact>,
    currency: String,
    amountsVisible: Boolean,
    viewModel: AccountingViewModel,
    onDeleteEntry: (AccountingEntry) -> Unit,
    onConfirmEntry: (AccountingEntry) -> Unit,
) {
    // Each figure is remembered against only the inputs it uses. The overview depends on entries
    // and ledger, the debt summary on entries and contacts, and the date groups on entries alone.
    val overview = remember(entries, ledgerId) { AccountingStats.calcOverview(ledgerId, entries) }
    val debt = remember(entries, contacts) { AccountingStats.calcDebtOverview(entries, contacts) }
    val groups = remember(entries) { AccountingStats.groupEntriesByDate(entries) }
    // The entrance controller is keyed on the ledger id, so switching ledgers gives it a fresh
    // key.
    val listEntrance = rememberListEntranceController(ledgerId)
    // Every amount formatted through money() is replaced by four asterisks while amounts are
    // hidden. This covers the balance, the monthly cards and the day totals.
    val mask = "****"
    fun money(v: Double) = if (amountsVisible) AccountingStats.formatCurrency(v, currency) else mask
    // The 96 dp bottom padding lets the last rows scroll above the area covered by the floating
    // add button.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Fixed string keys keep the header cards' identity stable as the day groups around them
        // change.
        item(key = "overview") {
            HeroGradientCard(moduleId = "accounting") {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("账本结余", style = MaterialTheme.typography.labelMedium, color = AppColors.textSecondary)
                        Text(money(overview.totalBalance), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
                    }
                    HapticIconButton(onClick = AccountingToggleAmountsAction(viewModel)) {
                        Icon(
                            if (amountsVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                            contentDescription = if (amountsVisible) "隐藏金额" else "显示金额",
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StatCard("本月收入", money(overview.monthIncome), Modifier.weight(1f), color = AppColors.success)
                    StatCard("本月支出", money(overview.monthExpense), Modifier.weight(1f), color = AppColors.danger)
                    StatCard("本月结余", money(overview.monthNet), Modifier.weight(1f))
                }
            }
        }
        // The debt card is added only when the ledger has contacts. The toggle button on it flips
        // the same visibility flag as the eye button above.
        if (contacts.isNotEmpty()) {
            item(key = "debt") { AccountingDebtHeroCard(debt, amountsVisible, AccountingToggleAmountsAction(viewModel)) }
        }
        // The placeholder appears only when there are no date groups at all.
        if (groups.isEmpty()) {
            item(key = "empty") { EmptyBox("暂无流水，点右下角记一笔") }
        }
        // base is the number of entries in all earlier day groups. With day groups of 3 and 2
        // entries, the first group gets 0 and the second gets 3.
        var base = 0
        // For each day this emits a header row with that day's income and expense totals, followed
        // by one lazy item per entry.
        groups.forEach { (date, dayEntries) ->
            val (income, expense) = AccountingStats.calcDayTotals(dayEntries)
            // Header keys are built from the date and entry rows are keyed by entry id. LazyColumn
            // throws on duplicate keys, so dates must not repeat across groups and ids must not
            // repeat in the ledger.
            item(key = "day-$date") {
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(date, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                    Text(
                        "收 ${money(income)}  支 ${money(expense)}",
                        style = MaterialTheme.typography.labelMedium,
                        color = AppColors.muted,
                    )
                }
            }
            // The row content is built once per day group and then invoked for each index, with
            // the lazy item scope as receiver.
            val content = EntryItemContent(
                dayEntries, categories, currency, EntrySelected(viewModel), onDeleteEntry, onConfirmEntry,
                AccountingEntryAutoRule(viewModel), listEntrance, base,
            )
            // Items are declared by count, and the key lambda maps each index back to its entry's
            // id.
            items(dayEntries.size, key = { dayEntries[it].id }) { index -> content(this, index) }
            // This runs while the list is being built, so the next group sees the count that
            // includes this day's entries.
            base += dayEntries.size
        }
    }
}

/** One entry: category, note and record kind, the amount, a pending mark with confirm, and its menu. */
@Composable
fun EntryRow(
    entry: AccountingEntry,
    categories: List<AccountingCategory>,
    currency: String,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onConfirm: () -> Unit = EntryRowNoOpFirst,
    onCreateAutoRule: () -> Unit = EntryRowNoOpSecond,
    modifier: Modifier = Modifier,
) {
    // An entry whose category id matches nothing falls back to the placeholder icon and the
    // uncategorised label.
    val category = categories.firstOrNull { it.id == entry.categoryId }
    // The pending flag drives three things: the warning colour of the sub line, its pending tag,
    // and the confirm button.
    val pending = AccountingStats.isPendingAuto(entry)
    val menuExpanded = remember { mutableStateOf(false) }
    // The amount colour depends on both the record kind and the entry type.
    val accent = AccountingStats.contactRecordAccent(entry.recordKind, entry.entryType)
    // Tapping anywhere on the row edits the entry, the same as the menu's edit item.
    Surface(
        modifier = modifier.fillMaxWidth().clickableWithHaptic(onClick = onEdit),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface.copy(alpha = AppColors.surfaceGlassAlpha),
    ) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    "${category?.icon ?: "📁"} ${category?.name ?: "未分类"}",
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // No kind label is shown when recordKind is null or "normal".
                val kind = entry.recordKind?.takeIf { it != "normal" }?.let { AccountingStats.recordKindLabel(it) }
                // Parts keep this order: kind, pending tag, then the note if it is not blank, with
                // nulls dropped. A pending normal entry with a note therefore shows the pending
                // tag, then " · ", then the note.
                val sub = listOfNotNull(kind, if (pending) "待确认" else null, entry.note?.takeIf { it.isNotBlank() })
                if (sub.isNotEmpty()) {
                    Text(
                        sub.joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = if (pending) AppColors.warning else AppColors.muted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Only the "income" type gets "+". Every other type, whatever its value, is shown with
            // "-".
            Text(
                (if (entry.entryType == "income") "+" else "-") + AccountingStats.formatCurrency(entry.amount, currency),
                color = accent,
                fontWeight = FontWeight.SemiBold,
            )
            // The confirm button is shown only for entries still waiting for confirmation.
            if (pending) {
                HapticTextButton(onClick = onConfirm) { Text("确认") }
            }
            // The Box anchors the dropdown menu to the more button.
            Box {
                HapticIconButton(onClick = ShowEntryRowMenuAction(menuExpanded), modifier = Modifier.size(36.dp)) {
                    Icon(Icons.Default.MoreVert, contentDescription = "更多")
                }
                // Each menu item receives both its callback and the menu's expanded state.
                DropdownMenu(expanded = menuExpanded.value, onDismissRequest = HideEntryRowMenuAction(menuExpanded)) {
                    DropdownMenuItem(
                        text = { Text("编辑") },
                        onClick = EditEntryMenuAction(onEdit, menuExpanded),
                        leadingIcon = { Icon(Icons.Default.Edit, null) },
                    )
                    DropdownMenuItem(
                        text = { Text("设为自动记账") },
                        onClick = CreateAutoRuleMenuAction(onCreateAutoRule, menuExpanded),
                        leadingIcon = { Icon(Icons.Default.AutoMode, null) },
                    )
                    DropdownMenuItem(
                        text = { Text("删除") },
                        onClick = DeleteEntryMenuAction(onDelete, menuExpanded),
                        leadingIcon = { Icon(Icons.Default.Delete, null) },
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StatsTab(
    ledgerId: String,
    entries: List<AccountingEntry>,
    categories: List<AccountingCategory>,
    currency: String,
) {
    // The preset range and the custom bounds survive configuration changes. The bounds are kept as
    // date strings that LocalDate.parse must accept, which holds because the picker stores
    // LocalDate.toString() output.
    val range = rememberSaveable { mutableStateOf(AccountingStats.StatsRange.THIS_MONTH) }
    val customStart = rememberSaveable { mutableStateOf<String?>(null) }
    val customEnd = rememberSaveable { mutableStateOf<String?>(null) }
    // The field being picked ("start", "end" or null) is not saveable, so an open picker does not
    // come back after recreation.
    val pickingField = remember { mutableStateOf<String?>(null) }
    // Start and end are resolved again on every recomposition, from the preset and whichever
    // custom bounds are set.
    val (start, end) = AccountingStats.resolveStatsDateRange(
        range.value,
        customStart = customStart.value?.let(LocalDate::parse),
        customEnd = customEnd.value?.let(LocalDate::parse),
    )
    // The date keys serve as remember keys below, so the statistics are recomputed only when the
    // range actually moves.
    val startKey = AccountingStats.toDateKey(start)
    val endKey = AccountingStats.toDateKey(end)
    // The period summary and the category breakdown are both limited to the resolved start and end
    // keys. Only the breakdown also depends on the category list.
    val period = remember(entries, startKey, endKey) { AccountingStats.calcPeriodOverview(ledgerId, entries, startKey, endKey) }
    val breakdown = remember(entries, categories, startKey, endKey) {
        AccountingStats.calcCategoryBreakdown(ledgerId, entries, categories, startKey, endKey)
    }
    // The entrance controller is keyed on the range bounds, so each new range gives it new keys.
    val listEntrance = rememberListEntranceController(startKey, endKey)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(key = "ranges") { FlowChipGroup { StatsRangeChipsContent(range)() } }
        item(key = "label") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(AccountingStats.formatStatsRangeLabel(start, end), style = MaterialTheme.typography.labelLarge, color = AppColors.muted)
                // The start and end date buttons appear only for the custom range.
                if (range.value == AccountingStats.StatsRange.CUSTOM) {
                    HapticTextButton(onClick = StatsPickerStartClick(pickingField)) { Text("开始日期") }
                    HapticTextButton(onClick = StatsPickerEndClick(pickingField)) { Text("结束日期") }
                }
            }
        }
        item(key = "summary", content = StatsSummaryRowItem(period, AppColors.accountingAccent))
        // The empty message appears only when there is neither expense nor income in the range.
        if (breakdown.expenses.isEmpty() && breakdown.incomes.isEmpty()) {
            item(key = "empty") { EmptyBox("该时间段暂无收支") }
        }
        // Each section adds its label only when it has rows, so an empty section leaves no heading
        // behind.
        if (breakdown.expenses.isNotEmpty()) {
            item(key = "expense-label") { Text("支出", style = MaterialTheme.typography.labelMedium, color = AppColors.muted) }
            items(
                breakdown.expenses.size,
                key = ExpenseIndexedKey(ExpenseItemKey, breakdown.expenses),
                itemContent = ExpenseIndexedItem(breakdown.expenses, currency, listEntrance),
            )
        }
        // Income rows receive the expense count as their starting offset, so their indices
        // continue after the expense rows.
        if (breakdown.incomes.isNotEmpty()) {
            item(key = "income-label", content = IncomeLabelItem(breakdown))
            items(
                breakdown.incomes.size,
                key = IncomeIndexedKey(IncomeItemKey, breakdown.incomes),
                itemContent = IncomeIndexedItem(breakdown.incomes, currency, listEntrance, breakdown.expenses.size),
            )
        }
    }
    // The date picker is open while a field is set. Confirming or dismissing it always sets the
    // field back to null.
    val field = pickingField.value
    if (field != null) {
        // The picker opens on the bound currently in effect, which can be the preset's own start
        // or end.
        val initial = if (field == "start") start else end
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = initial.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        )
        DatePickerDialog(
            onDismissRequest = { pickingField.value = null },
            confirmButton = {
                HapticTextButton(onClick = {
                    pickerState.selectedDateMillis?.let { ms ->
                        val picked = Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().toString()
                        // When no date was selected nothing is stored, but the dialog still
                        // closes. A stored value changes the resolved range on the next
                        // composition.
                        if (field == "start") customStart.value = picked else customEnd.value = picked
                    }
                    pickingField.value = null
                }) { Text("确定") }
            },
            dismissButton = { HapticTextButton(onClick = { pickingField.value = null }) { Text("取消") } },
        ) { DatePicker(state = pickerState) }
    }
}

/** One category of the breakdown: name, amount, share and a bar of the share. */
@Composable
fun CategoryBreakdownRow(item: CategoryBreakdownItem, currency: String, modifier: Modifier = Modifier) {
    // Each row is laid out as a text line followed by a thin bar showing the category's share.
    Column(modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("${item.icon ?: "📁"} ${item.name}", modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(AccountingStats.formatCurrency(item.amount, currency), fontWeight = FontWeight.SemiBold)
            // The ratio is printed with one decimal and a percent sign, so a ratio of 37.46 shows
            // as "37.5%".
            Text("  ${"%.1f".format(item.ratio)}%", style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
        }
        // The bar colour follows the entry type of the breakdown item.
        LinearProgressIndicator(
            progress = CategoryBreakdownRatioProvider(item),
            modifier = Modifier.fillMaxWidth().height(6.dp),
            color = AppColors.entryTypeColor(item.entryType),
        )
    }
}

@Composable
private fun ContactsTab(
    entries: List<AccountingEntry>,
    contacts: List<AccountingContact>,
    relationships: List<AccountingContactRelationship>,
    currency: String,
    viewModel: AccountingViewModel,
) {
    // One selection callback is created for the list and shared by every contact row.
    val onSelect = AccountingContactSelected(viewModel)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(key = "title") {
            SectionTitle("往来人员") {
                Row {
                    HapticTextButton(onClick = AccountingOpenContactAdd(viewModel)) { Text("新增") }
                    HapticTextButton(onClick = AccountingOpenContactManage(viewModel)) { Text("管理") }
                }
            }
        }
        // The title with its add and manage buttons stays visible even when there are no contacts.
        if (contacts.isEmpty()) item(key = "empty") { EmptyBox("暂无往来人员") }
        // Each contact's net debt is computed from all ledger entries while its row composes, and
        // it is not remembered.
        items(contacts, key = { it.id }) { contact ->
            val net = AccountingStats.calcContactNetDebt(entries, contact.id)
            Surface(
                modifier = Modifier.fillMaxWidth().clickableWithHaptic { onSelect(contact) },
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surface.copy(alpha = AppColors.surfaceGlassAlpha),
            ) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The label appends the relationship name when the contact's relationship id
                    // matches one of the relationships.
                    Text(formatContactLabel(contact, relationships), modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    Text(AccountingStats.formatContactDebtLabel(net, currency), style = MaterialTheme.typography.bodySmall, color = AppColors.muted)
                }
            }
        }
    }
}

@Composable
private fun SettingsTab(viewModel: AccountingViewModel, contacts: List<AccountingContact>, amountsVisible: Boolean) {
    // The sub-page state is local to this tab and only the contacts row receives it. The other
    // rows call view model actions directly.
    val subPage = remember { mutableStateOf<SettingsSubPage?>(null) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(key = "templates") {
            // Counts are read from the view model when each row composes.
            SettingsMenuRow(SettingsSubPage.Templates.title, viewModel.ledgerTemplates().size, Icons.Default.ViewAgenda, Color(0xFF0EA5E9), OpenTemplateManagePage(viewModel))
        }
        item(key = "categories") {
            SettingsMenuRow(
                SettingsSubPage.Categories.title,
                AccountingStats.userManageableCategories(viewModel.ledgerCategories()).size,
                Icons.Default.Category,
                Color(0xFFF59E0B),
                OpenCategoryManagePage(viewModel),
            )
        }
        // The contacts row content is built as a lambda and invoked straight away, with the lazy
        // item scope as receiver.
        item(key = "contacts") { SettingsContactsItemContent(contacts, AccountingOpenContactManage(viewModel), subPage)(this) }
        item(key = "rules") {
            SettingsMenuRow("自动记账", viewModel.ledgerAutoRules().size, Icons.Default.TaskAlt, Color(0xFF10B981), OpenAutoRuleManagePage(viewModel))
        }
        item(key = "amounts") {
            // The label and icon name the action a tap will take: while amounts are visible the
            // row offers to hide them. The count is null, so no number is shown.
            SettingsMenuRow(
                if (amountsVisible) "隐藏金额" else "显示金额",
                null,
                if (amountsVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                AppColors.accountingAccent,
                AccountingToggleAmountsAction(viewModel),
            )
        }
    }
}

/** A settings entry: icon, title, an optional count and a chevron. */
@Composable
fun SettingsMenuRow(title: String, count: Int?, icon: ImageVector, iconColor: Color, onClick: () -> Unit) {
    // The row is styled like the entry rows, with a translucent surface and the whole row
    // clickable.
    Surface(
        modifier = Modifier.fillMaxWidth().clickableWithHaptic(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface.copy(alpha = AppColors.surfaceGlassAlpha),
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = iconColor)
            Spacer(Modifier.size(12.dp))
            Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            // Only a null count hides the number, so a count of zero still shows "0".
            if (count != null) Text("$count", color = AppColors.muted, style = MaterialTheme.typography.bodyMedium)
            Icon(Icons.Default.ChevronRight, contentDescription = null, tint = AppColors.muted)
        }
    }
}
