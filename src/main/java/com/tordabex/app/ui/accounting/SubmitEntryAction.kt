/*
 * Implements () -> Unit so it can be handed straight to a submit button as its click handler. The
 * flags, the editing target and the ledger id are plain values captured at construction, so a
 * fresh instance is needed when saving, help mode or the edited entry change. The eight
 * MutableState holders are passed as the holders themselves, not their values, so
 * entryFormPageSubmit sees whatever the form holds at the moment of the tap. The three callbacks
 * are also passed through untouched, so choosing between create, update and update-and-confirm is
 * left to entryFormPageSubmit.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.data.model.CreateAccountingEntryRequest
import com.tordabex.app.data.model.UpdateAccountingEntryRequest

// SubmitEntryAction is the entry form's submit handler; it passes the form state to the form's submit logic.
internal class SubmitEntryAction(
    private val saving: Boolean,
    private val isHelpMode: Boolean,
    private val editingEntry: AccountingEntry?,
    private val pendingEdit: Boolean,
    private val onUpdateAndConfirm: (String, UpdateAccountingEntryRequest) -> Unit,
    private val onUpdate: (String, UpdateAccountingEntryRequest) -> Unit,
    private val onSave: (CreateAccountingEntryRequest) -> Unit,
    private val ledgerId: String,
    private val noteState: MutableState<String>,
    private val helpLevelState: MutableState<String>,
    private val amountState: MutableState<String>,
    private val categoryIdState: MutableState<String>,
    private val entryTypeState: MutableState<String>,
    private val entryDateState: MutableState<String>,
    private val contactIdState: MutableState<String>,
    private val recordKindState: MutableState<String>,
) : () -> Unit {
    /**
     * Nothing here checks saving or the field values, so whether a repeated tap or an empty field
     * is rejected depends on entryFormPageSubmit.
     */
    override fun invoke() {
        // Named arguments keep the sixteen parameters from being silently swapped, since eight
        // share the type MutableState<String> and several others share a function type.
        entryFormPageSubmit(
            saving = saving,
            isHelpMode = isHelpMode,
            editingEntry = editingEntry,
            pendingEdit = pendingEdit,
            onUpdateAndConfirm = onUpdateAndConfirm,
            onUpdate = onUpdate,
            onSave = onSave,
            ledgerId = ledgerId,
            noteState = noteState,
            helpLevelState = helpLevelState,
            amountState = amountState,
            categoryIdState = categoryIdState,
            entryTypeState = entryTypeState,
            entryDateState = entryDateState,
            contactIdState = contactIdState,
            recordKindState = recordKindState,
        )
    }
}
