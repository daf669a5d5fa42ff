/*
 * Compose pages for a ledger's contacts: a form that adds or edits one contact, a list page that
 * manages all of them with their relationships, and a detail page with one contact's net debt and
 * filtered entries. Each page keeps only its transient UI state in remember and reports every
 * change through callbacks, so saving, deleting and recording are left to the caller. All three
 * lay out inside ManagePageFrame, and the list and detail pages put an AlertDialog confirmation in
 * front of deleting a contact.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingContact
import com.tordabex.app.data.model.AccountingContactRelationship
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.components.FlowFilterChip
import com.tordabex.app.ui.components.HapticButton
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton
import com.tordabex.app.ui.components.HeroGradientCard
import com.tordabex.app.ui.theme.AppColors

/** Adds or edits a contact: name, note and relationship (a new relationship can be added here). */
@Composable
fun ContactFormPage(
    contact: AccountingContact? = null,
    relationships: List<AccountingContactRelationship>,
    onBack: () -> Unit,
    onSave: (String, String?, String?) -> Unit,
    onAddRelationship: ((String) -> Unit)? = null,
) {
    // Keyed on contact?.id. Opening the form for another contact, or for a new one with a null id,
    // rebuilds these fields from that contact. Recompositions with the same contact keep the
    // user's edits.
    val name = remember(contact?.id) { mutableStateOf(contact?.name.orEmpty()) }
    val note = remember(contact?.id) { mutableStateOf(contact?.note.orEmpty()) }
    // An empty string stands for no relationship, and the first chip below is selected exactly
    // when this is blank.
    val relationshipId = remember(contact?.id) { mutableStateOf(contact?.relationshipId.orEmpty()) }
    // Not keyed on the contact, so a half-typed relationship name survives a change of the contact
    // being edited.
    val newRelationship = remember { mutableStateOf("") }
    // FormTitleContent and FormBackButton return composable lambdas that are invoked in place
    // inside the slots.
    ManagePageFrame(title = { FormTitleContent(contact)() }, navigationIcon = { FormBackButton(onBack)() }) {
        // weight(1f) lets the scrolling fields take the space left over, which keeps the save
        // button at the bottom of the frame's column.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(name.value, PageNameSetter(name), Modifier.fillMaxWidth(), label = { Text("姓名") }, singleLine = true)
            OutlinedTextField(note.value, PageNoteSetter(note), Modifier.fillMaxWidth(), label = { Text("备注（可选）") })
            Text("关系", style = MaterialTheme.typography.labelLarge)
            FlowChipGroup {
                val pick = PageRelationshipSetter(relationshipId)
                // Picking this chip stores an empty string, the same value a contact without a
                // relationship starts with.
                FlowFilterChip(relationshipId.value.isBlank(), { pick("") }, { Text("无") })
                relationships.forEach { r ->
                    FlowFilterChip(relationshipId.value == r.id, { pick(r.id) }, { Text(r.name) })
                }
            }
            // The add-relationship row appears only when a callback is given. Without one, the
            // user can only choose among the existing relationships.
            if (onAddRelationship != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        newRelationship.value,
                        SheetNameSetter(newRelationship),
                        Modifier.weight(1f),
                        label = { Text("新关系") },
                        singleLine = true,
                    )
                    // Blank input is ignored; otherwise the trimmed name is sent and the field is
                    // cleared. The new relationship is not selected here and shows up as a chip
                    // only once the caller passes it back in relationships.
                    HapticTextButton(onClick = {
                        if (newRelationship.value.isNotBlank()) {
                            onAddRelationship(newRelationship.value.trim())
                            newRelationship.value = ""
                        }
                    }) { Text("添加") }
                }
            }
        }
        // Enabled only while the name has non-blank text, so this button cannot save a contact
        // with an empty or whitespace-only name.
        HapticButton(
            onClick = PageSaveClick(onSave, name, note, relationshipId),
            enabled = name.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) { Text("保存") }
    }
}

/** All contacts of the ledger: add, edit, and delete after a confirmation. */
@Composable
fun ContactManagePage(
    title: String,
    contacts: List<AccountingContact>,
    relationships: List<AccountingContactRelationship>,
    bottomInset: Dp,
    onAdd: () -> Unit,
    onBack: () -> Unit,
    onEdit: (AccountingContact) -> Unit,
    onDelete: (AccountingContact) -> Unit,
) {
    // Holds the contact waiting for delete confirmation; null means no dialog.
    val confirmDeleteContact = remember { mutableStateOf<AccountingContact?>(null) }
    ManagePageFrame(
        title = { ManageTitle(title)() },
        navigationIcon = { ManageBackButton(onBack)() },
        actions = { ManageAddButton(onAdd)(this) },
    ) {
        // The row renderer is built once per composition of the content. Its delete path goes
        // through ConfirmDeleteContactById, which receives the contact list and the pending-delete
        // state.
        val rows = ContactItemContent(contacts, relationships, onEdit, ConfirmDeleteContactById(contacts, confirmDeleteContact))
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = bottomInset),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Shown when the ledger has no contacts; the relationship section below can still
            // follow it.
            if (contacts.isEmpty()) item { Text("暂无人员，点右上角添加", color = AppColors.muted) }
            // Keys are contact ids, so rows keep their state when contacts are added or removed.
            items(contacts.size, key = { contacts[it].id }) { rows(this, it) }
            if (relationships.isNotEmpty()) {
                item { Text("关系", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 8.dp)) }
                val relationshipRows = RelationshipItemContent(relationships)
                // The r- prefix keeps relationship keys apart from contact keys in the same
                // LazyColumn. For example, a contact and a relationship that both have id 7 become
                // 7 and r-7. A duplicate key would make the list throw.
                items(relationships.size, key = { "r-" + relationships[it].id }) { relationshipRows(this, it) }
            }
        }
    }
    // Read into a local so that the confirm click still passes this contact to onDelete after the
    // state has been cleared to null.
    val deleting = confirmDeleteContact.value
    if (deleting != null) {
        AlertDialog(
            onDismissRequest = { confirmDeleteContact.value = null },
            confirmButton = {
                HapticTextButton(onClick = {
                    confirmDeleteContact.value = null
                    onDelete(deleting)
                }) { Text("删除") }
            },
            dismissButton = { HapticTextButton(onClick = { confirmDeleteContact.value = null }) { Text("取消") } },
            title = { Text("删除人员") },
            text = { Text("确定删除「${deleting.name}」吗？") },
        )
    }
}

/**
 * Only the name is shown; this row offers no edit or delete action for the relationship.
 */
@Composable
fun RelationshipSurfaceContent(relationship: AccountingContactRelationship) {
    Text(relationship.name, modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp))
}

/** One contact: its net debt, its entries with the social, help and debt filters, and recording a new one. */
@Composable
fun ContactDetailPage(
    contact: AccountingContact,
    relationships: List<AccountingContactRelationship>,
    entries: List<AccountingEntry>,
    primaryCategories: List<AccountingCategory>,
    currency: String,
    bottomInset: Dp,
    onBack: () -> Unit,
    onEdit: (AccountingContact) -> Unit,
    onRecord: (ContactEntryPreset) -> Unit,
    onDelete: (AccountingContact) -> Unit,
    onEditEntry: (AccountingEntry) -> Unit = {},
    onDeleteEntry: (AccountingEntry) -> Unit = {},
) {
    // Holds one of all, social, help or debt, the keys of the chips below, and is handed to
    // AccountingStats.filterContactEntries.
    val entryFilter = remember { mutableStateOf("all") }
    val showRecordPicker = remember { mutableStateOf(false) }
    val confirmDelete = remember { mutableStateOf(false) }
    // Computed from the full entry list rather than the filtered one, so the debt card stays the
    // same whichever filter chip is chosen. Both AccountingStats calls rerun on every
    // recomposition.
    val netDebt = AccountingStats.calcContactNetDebt(entries, contact.id)
    val shown = AccountingStats.filterContactEntries(entries, contact.id, entryFilter.value)
    ManagePageFrame(
        title = { ContactLabelContent(contact, relationships)() },
        navigationIcon = { DetailBackButton(onBack)() },
        actions = {
            TopBarActionContent(showRecordPicker)()
            HapticIconButton(onClick = { onEdit(contact) }) { Icon(Icons.Default.Edit, contentDescription = "编辑") }
            HapticIconButton(onClick = { confirmDelete.value = true }) { Icon(Icons.Default.Delete, contentDescription = "删除") }
        },
    ) {
        LazyColumn(
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = bottomInset),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                HeroGradientCard(moduleId = "accounting") {
                    Text("往来债务", style = MaterialTheme.typography.labelMedium, color = AppColors.textSecondary)
                    Text(
                        AccountingStats.formatContactDebtLabel(netDebt, currency),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The note line appears only when the note is non-null.
                    contact.note?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = AppColors.muted) }
                }
            }
            item {
                FlowChipGroup {
                    val change = EntryFilterChange(entryFilter)
                    // Each pair is a filter key and its chip label; the key is what ends up in
                    // entryFilter.
                    listOf("all" to "全部", "social" to "人情", "help" to "帮助", "debt" to "债务").forEach { (v, label) ->
                        FlowFilterChip(entryFilter.value == v, { change(v) }, { Text(label) })
                    }
                }
            }
            // Also shown when the contact has entries but none of them match the chosen filter.
            if (shown.isEmpty()) item { Text("暂无记录", color = AppColors.muted) }
            items(shown, key = { it.id }) { entry ->
                EntryRow(entry, primaryCategories, currency, onEdit = { onEditEntry(entry) }, onDelete = { onDeleteEntry(entry) })
            }
        }
    }
    // The record picker has only a cancel action, placed in the confirm slot. Tapping an option
    // chip is what goes ahead.
    if (showRecordPicker.value) {
        AlertDialog(
            onDismissRequest = { showRecordPicker.value = false },
            confirmButton = { HapticTextButton(onClick = { showRecordPicker.value = false }) { Text("取消") } },
            title = { Text("记一笔 · ${contact.name}") },
            text = {
                FlowChipGroup {
                    // Every option chip is drawn unselected. A tap closes the dialog first, then
                    // hands onRecord a preset with the contact's id and name plus the option's
                    // entry type, record kind, label and category key.
                    CONTACT_RECORD_TYPE_OPTIONS.forEach { option ->
                        ContactRecordTypeChip(option, false) {
                            showRecordPicker.value = false
                            onRecord(
                                ContactEntryPreset(
                                    contact.id, contact.name, option.entryType, option.recordKind, option.label, option.categorySystemKey,
                                ),
                            )
                        }
                    }
                }
            },
        )
    }
    // The detail page uses a boolean flag because the contact is fixed. The flag is cleared before
    // onDelete runs.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            confirmButton = {
                HapticTextButton(onClick = {
                    confirmDelete.value = false
                    onDelete(contact)
                }) { Text("删除") }
            },
            dismissButton = { HapticTextButton(onClick = { confirmDelete.value = false }) { Text("取消") } },
            title = { Text("删除人员") },
            text = { Text("确定删除「${contact.name}」吗？") },
        )
    }
}
