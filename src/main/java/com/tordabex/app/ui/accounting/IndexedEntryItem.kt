package com.tordabex.app.ui.accounting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.components.ListEntranceController
import com.tordabex.app.ui.components.listEntranceItem

/**
 * Renders the entry row at one lazy-list index. Edit and delete callbacks stay the same instance
 * across recompositions.
 */
class IndexedEntryItem(private val items: List<AccountingEntry>, private val categories: List<AccountingCategory>, private val currency: String, private val onEditEntry: (AccountingEntry) -> Unit, private val onDeleteEntry: (AccountingEntry) -> Unit, private val listEntrance: ListEntranceController, private val entriesBase: Int) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changedFlags: Int) {
        var dirty = changedFlags
        // Bits not yet set for scope or index are filled in by comparing with the previous
        // composition.
        if (changedFlags and 0xe == 0) dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        if (changedFlags and 0x70 == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
        // The row is skipped only when scope and index are both unchanged and the composer allows
        // skipping.
        if (dirty and 0x2db == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val itemFlags = dirty and 0xe or (dirty and 0x70)
        val entry = items.get(index) as AccountingEntry
        val kindLabel = AccountingStats.recordKindLabel(entry.recordKind)
        composer.startReplaceableGroup(-855807687)
        // A new action is built only when the callback or the entry changes, so EntryRow otherwise
        // keeps getting the same instance.
        var changed = composer.changedInstance(onEditEntry) or composer.changed(entry)
        var editAction = composer.rememberedValue()
        if (changed || editAction === Composer.Companion.Empty) {
            editAction = EditEntryAction(onEditEntry, entry)
            composer.updateRememberedValue(editAction)
        }
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(-855807627)
        // The delete action is cached the same way as the edit action, in its own group.
        changed = composer.changedInstance(onDeleteEntry) or composer.changed(entry)
        var deleteAction = composer.rememberedValue()
        if (changed || deleteAction === Composer.Companion.Empty) {
            deleteAction = DeleteEntryAction(onDeleteEntry, entry)
            composer.updateRememberedValue(deleteAction)
        }
        composer.endReplaceableGroup()
        EntryRow(
            entry,
            categories,
            currency,
            kindLabel,
            editAction as Function0<Unit>,
            deleteAction as Function0<Unit>,
            Modifier.listEntranceItem(index, listEntrance, entriesBase, 0, 0, 0f, 0, composer, itemFlags and 0x70 or 6, 120),
            composer,
            itemFlags shr 6 and 0xe or 0x40,
            0)
    }
}
