/*
 * Builds the entry form for a ledger: one composable holds every field as remembered state, seeds
 * it from an edited entry, a template, a contact preset or defaults, and shows only the sections
 * that fit the mode. Contact mode is on whenever a contact id is set. It swaps the income/expense
 * picker for record-type chips and hides category and templates. Help record kinds hide the amount
 * and require a help level and a note instead. The chip and template helpers write straight into
 * the form's MutableState holders. The save bar gets a SubmitEntryAction built with the same
 * arguments, in the same order, as entryFormPageSubmit's parameters.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.data.model.CreateAccountingEntryRequest
import com.tordabex.app.data.model.UpdateAccountingEntryRequest
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.components.FlowFilterChip
import com.tordabex.app.ui.components.FormBottomSaveBar
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.theme.AppColors
import com.tordabex.app.ui.theme.appTextFieldColors
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

/** The record types a contact entry can take, each with its system category. */
val CONTACT_RECORD_TYPE_OPTIONS = listOf(
    ContactRecordTypeOption("人情支出", "送礼、请客", "expense", "social", "contact_social_expense"),
    ContactRecordTypeOption("人情收入", "收礼、被请", "income", "social", "contact_social_income"),
    ContactRecordTypeOption("TA帮了我", "记下TA的帮助", "income", "help_received", "contact_help_received"),
    ContactRecordTypeOption("我帮了TA", "记下我的帮助", "expense", "help_given", "contact_help_given"),
    ContactRecordTypeOption("借出", "我借钱给TA", "expense", "debt_lend", "contact_debt_lend"),
    ContactRecordTypeOption("借入", "TA借钱给我", "income", "debt_borrow", "contact_debt_borrow"),
    ContactRecordTypeOption("我还TA", "归还借入", "expense", "debt_repay_out", "contact_debt_repay_out"),
    ContactRecordTypeOption("TA还我", "收回借出", "income", "debt_repay_in", "contact_debt_repay_in"),
)

/**
 * A FlowFilterChip labelled with the option's label; the caller decides selection and the click.
 */
@Composable
fun ContactRecordTypeChip(option: ContactRecordTypeOption, selected: Boolean, onClick: () -> Unit) {
    FlowFilterChip(selected = selected, onClick = onClick, label = { Text(option.label) })
}

/** Switches the form to a contact record type: its entry type, label and system category; help records carry no amount. */
fun applyContactRecordType(
    categories: List<AccountingCategory>,
    entryType: MutableState<String>,
    recordKind: MutableState<String>,
    typeLabel: MutableState<String>,
    categoryId: MutableState<String>,
    amount: MutableState<String>,
    helpLevel: MutableState<String>,
    option: ContactRecordTypeOption,
) {
    // All of entryType, recordKind and typeLabel come from the same option, so title, submit
    // payload and chips stay in step.
    entryType.value = option.entryType
    recordKind.value = option.recordKind
    typeLabel.value = option.label
    // An unresolved system key leaves the category blank rather than keeping the previous type's
    // category.
    categoryId.value = AccountingStats.resolveCategoryId(categories, option.categorySystemKey).orEmpty()
    // Switching to a help kind clears the amount; any other kind clears the help level, so no
    // stale value from the previous kind is submitted.
    if (AccountingStats.isHelpRecordKind(option.recordKind)) amount.value = "" else helpLevel.value = ""
}

/** Fills type, amount, category and note from a template; a template without an amount keeps the typed one. */
fun applyEntryTemplate(
    entryType: MutableState<String>,
    amount: MutableState<String>,
    categoryId: MutableState<String>,
    note: MutableState<String>,
    template: AccountingEntryTemplate,
) {
    entryType.value = template.entryType
    template.amount?.let { amount.value = formatAmountInput(it) }
    // Unlike the amount, a template with no category or note clears the current one.
    categoryId.value = template.categoryId.orEmpty()
    note.value = template.note.orEmpty()
}

/**
 * Renders an amount without float noise or trailing zeros: 12.50 gives "12.5", and 100.0 becomes
 * 1E+2 after stripping, which toPlainString prints as "100".
 */
internal fun formatAmountInput(amount: Double): String = amount.toBigDecimal().stripTrailingZeros().toPlainString()

/**
 * Builds the request from the form fields and hands it on: a new entry to onSave, an edit to onUpdate, and an edit of a
 * pending auto entry to onUpdateAndConfirm. Nothing is sent while saving or while a required field is missing.
 */
fun entryFormPageSubmit(
    saving: Boolean,
    isHelpMode: Boolean,
    editingEntry: AccountingEntry?,
    pendingEdit: Boolean,
    onUpdateAndConfirm: (String, UpdateAccountingEntryRequest) -> Unit,
    onUpdate: (String, UpdateAccountingEntryRequest) -> Unit,
    onSave: (CreateAccountingEntryRequest) -> Unit,
    ledgerId: String,
    noteState: MutableState<String>,
    helpLevelState: MutableState<String>,
    amountState: MutableState<String>,
    categoryIdState: MutableState<String>,
    entryTypeState: MutableState<String>,
    entryDateState: MutableState<String>,
    contactIdState: MutableState<String>,
    recordKindState: MutableState<String>,
) {
    // A second tap while a save is in flight does nothing.
    if (saving) return
    // Help records are sent with amount 0.0; otherwise the trimmed text must parse to a number
    // above zero. "12.5" passes, while "0", "-3", "" and "abc" return without sending.
    val amount = if (isHelpMode) 0.0 else amountState.value.trim().toDoubleOrNull()?.takeIf { it > 0 } ?: return
    if (isHelpMode && (helpLevelState.value.isBlank() || noteState.value.isBlank())) return
    // Blank text fields become null in the request rather than empty strings.
    val categoryId = categoryIdState.value.ifBlank { null }
    val note = noteState.value.trim().ifBlank { null }
    val contactId = contactIdState.value.ifBlank { null }
    // A record kind is sent only with a contact and only when it is not the default "normal";
    // otherwise it is null.
    val recordKind = recordKindState.value.takeIf { contactId != null && it != "normal" }
    // After the check above, this is non-null exactly in help mode.
    val helpLevel = helpLevelState.value.takeIf { isHelpMode && it.isNotBlank() }
    // An existing entry decides between update and create; ledgerId is used only on create.
    if (editingEntry != null) {
        val request = UpdateAccountingEntryRequest(
            categoryId, entryTypeState.value, amount, entryDateState.value, note, contactId, recordKind, helpLevel,
        )
        // Both update paths get the edited entry's id; pendingEdit picks the one that also
        // confirms the auto entry.
        if (pendingEdit) onUpdateAndConfirm(editingEntry.id, request) else onUpdate(editingEntry.id, request)
    } else {
        onSave(
            CreateAccountingEntryRequest(
                ledgerId, categoryId, entryTypeState.value, amount, entryDateState.value, note, contactId, recordKind, helpLevel,
            ),
        )
    }
}

/** The entry form: a new entry, one from a template or a contact, or an edit of an existing one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EntryFormPage(
    ledgerId: String,
    categories: List<AccountingCategory>,
    contacts: List<AccountingContact>,
    contactRelationships: List<AccountingContactRelationship>,
    templates: List<AccountingEntryTemplate>,
    currency: String,
    template: AccountingEntryTemplate?,
    editing: AccountingEntry?,
    defaultType: String,
    contactPreset: ContactEntryPreset?,
    saving: Boolean,
    onDismiss: () -> Unit,
    onCreate: (CreateAccountingEntryRequest) -> Unit,
    onSave: (String, UpdateAccountingEntryRequest) -> Unit,
    onSaveAndConfirm: (String, UpdateAccountingEntryRequest) -> Unit,
) {
    // Today's date is taken in the Asia/Shanghai zone rather than the device zone. Because it is
    // remembered, it stays fixed for the form's lifetime even past midnight.
    val today = remember { AccountingStats.toDateKey(LocalDate.now(ZoneId.of("Asia/Shanghai"))) }
    // Seeding precedence is editing, then template, then contact preset, then defaultType.
    // remember has no keys, so later changes to these parameters do not reseed the form.
    val entryType = remember { mutableStateOf(editing?.entryType ?: template?.entryType ?: contactPreset?.entryType ?: defaultType) }
    // Amounts go through formatAmountInput, so an edited 100.0 shows as "100"; with neither source
    // the field starts empty.
    val amount = remember { mutableStateOf((editing?.amount ?: template?.amount)?.let { formatAmountInput(it) }.orEmpty()) }
    // A null category on the edited entry falls through to the template, then to the preset's
    // resolved system category, then to blank.
    val categoryId = remember {
        mutableStateOf(
            editing?.categoryId ?: template?.categoryId
                ?: AccountingStats.resolveCategoryId(categories, contactPreset?.categorySystemKey).orEmpty(),
        )
    }
    // An edited entry with no note falls back to the template's note.
    val note = remember { mutableStateOf(editing?.note ?: template?.note.orEmpty()) }
    val entryDate = remember { mutableStateOf(editing?.entryDate ?: today) }
    val contactId = remember { mutableStateOf(editing?.contactId ?: contactPreset?.contactId.orEmpty()) }
    // "normal" is the non-contact default that entryFormPageSubmit drops from the request.
    val recordKind = remember { mutableStateOf(editing?.recordKind ?: contactPreset?.recordKind ?: "normal") }
    val helpLevel = remember { mutableStateOf(editing?.helpLevel.orEmpty()) }
    // Only contact presets set a type label; it feeds the title and is rewritten by
    // applyContactRecordType.
    val typeLabel = remember { mutableStateOf(contactPreset?.typeLabel.orEmpty()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val showHelpLevelPicker = remember { mutableStateOf(false) }

    val contact = contacts.firstOrNull { it.id == contactId.value }
    val contactMode = contactId.value.isNotBlank()
    val isHelpMode = AccountingStats.isHelpRecordKind(recordKind.value)
    // A pending auto entry changes the title, the save text and which update callback runs.
    val pendingEdit = editing != null && AccountingStats.isPendingAuto(editing)
    // The first matching case wins, so an edit of a pending auto entry never shows the plain edit
    // title.
    val title = when {
        pendingEdit -> "确认自动记账"
        editing != null -> "编辑流水"
        contactPreset != null -> "${contactPreset.contactLabel} · ${typeLabel.value}"
        else -> "记一笔"
    }
    // Mirrors the submit checks so the button is disabled exactly when entryFormPageSubmit would
    // return early; an unparsable amount counts as 0 and disables it.
    val canSave = if (isHelpMode) helpLevel.value.isNotBlank() && note.value.isNotBlank()
    else (amount.value.trim().toDoubleOrNull() ?: 0.0) > 0
    val fieldColors = appTextFieldColors()

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { EntryFormPageTitle(title)() },
            navigationIcon = { EntryFormPageCloseButton(onDismiss)() },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        // The weight(1f) leaves the save bar pinned below while the fields scroll.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A non-blank contact id, whether from the preset, the edited entry or a record-type
            // change, switches the form into contact mode.
            if (contactMode) {
                Text(
                    contact?.let { formatContactLabel(it, contactRelationships) } ?: contactPreset?.contactLabel.orEmpty(),
                    fontWeight = FontWeight.SemiBold,
                )
                ContactRecordTypeSection(recordKind, entryType, categories, typeLabel, categoryId, amount, helpLevel)(this)
            } else {
                EntryTypeSection(entryType)(this)
            }
            // Help records carry no amount, so the field is hidden along with the amount check.
            if (!isHelpMode) AmountFieldSection(amount)(this)
            EntryDateField(entryDate, showDatePicker, fieldColors)
            // Contact records get their category from the record type, so the category and
            // template pickers are not shown.
            if (!contactMode) {
                EntryCategorySection(categories, entryType, categoryId)
                // Templates only appear when creating, so applying one can never overwrite an
                // edited entry's values.
                if (editing == null && templates.isNotEmpty()) {
                    EntryTemplatesSection(templates, entryType, amount, categoryId, note, currency)(this)
                }
            }
            if (isHelpMode) {
                // Shows the label of the current level, or empty text while none is chosen.
                HelpLevelPickerField(showHelpLevelPicker, AccountingStats.helpLevelLabel(helpLevel.value).orEmpty(), fieldColors)
            }
            NoteFieldSection(isHelpMode, note, recordKind)
        }
        // Rebuilt on every recomposition, so the action sees the current saving and help-mode
        // values.
        FormBottomSaveBar(
            saving = saving,
            enabled = canSave,
            accent = AppColors.accountingAccent,
            onSave = SubmitEntryAction(
                saving, isHelpMode, editing, pendingEdit, onSaveAndConfirm, onSave, onCreate, ledgerId, note, helpLevel,
                amount, categoryId, entryType, entryDate, contactId, recordKind,
            ),
            text = if (pendingEdit) "保存并生效" else "保存",
        )
    }

    // LocalDate.parse needs entryDate in ISO yyyy-MM-dd form, or it throws when the picker opens.
    if (showDatePicker.value) {
        // The date goes in as UTC midnight and is read back in UTC on confirm, so the chosen day
        // does not shift by the device's offset.
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = LocalDate.parse(entryDate.value).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        )
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                HapticTextButton(onClick = {
                    pickerState.selectedDateMillis?.let {
                        // With no selection the date is left unchanged, but the dialog still
                        // closes.
                        entryDate.value = AccountingStats.toDateKey(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate())
                    }
                    showDatePicker.value = false
                }) { Text("确定") }
            },
            dismissButton = { HapticTextButton(onClick = { showDatePicker.value = false }) { Text("取消") } },
        ) { DatePicker(state = pickerState) }
    }

    // The only button is cancel; tapping an option row both sets the level and closes the dialog.
    if (showHelpLevelPicker.value) {
        AlertDialog(
            onDismissRequest = { showHelpLevelPicker.value = false },
            confirmButton = { HapticTextButton(onClick = { showHelpLevelPicker.value = false }) { Text("取消") } },
            title = { Text(AccountingStats.helpLevelPickerTitle(recordKind.value)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each row shows label and hint, then a meaning and scenarios text that depend
                    // on whether the record is help given or received.
                    AccountingStats.HELP_LEVEL_OPTIONS.forEach { option ->
                        Column(
                            Modifier.fillMaxWidth().clickable {
                                helpLevel.value = option.value
                                showHelpLevelPicker.value = false
                            },
                        ) {
                            Text("${option.label} · ${option.hint}", fontWeight = FontWeight.SemiBold)
                            Text(
                                AccountingStats.helpLevelMeaning(recordKind.value, option),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                AccountingStats.helpLevelScenarios(recordKind.value, option),
                                style = MaterialTheme.typography.bodySmall,
                                color = AppColors.muted,
                            )
                        }
                    }
                }
            },
        )
    }
}
