/*
 * Lazy-list item renderer for accounting entries: it looks up the entry at the given index and
 * draws an EntryRow with edit and delete callbacks bound to that entry.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.tordabex.app.data.model.AccountingCategory
import com.tordabex.app.data.model.AccountingEntry
import com.tordabex.app.ui.components.ListEntranceController
import com.tordabex.app.ui.components.listEntranceItem

class IndexedEntryItem(private val items: List<AccountingEntry>, private val categories: List<AccountingCategory>, private val currency: String, private val onEditEntry: (AccountingEntry) -> Unit, private val onDeleteEntry: (AccountingEntry) -> Unit, private val listEntrance: ListEntranceController, private val entriesBase: Int) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This indexes the list held by the constructor, so the index must be within its bounds or
        // the lookup throws.
        val entry = items[index]
        // Keyed on the callback and the entry, so a row keeps the same action object across
        // recompositions and gets a new one only when either changes.
        val editAction = remember(onEditEntry, entry) { EditEntryAction(onEditEntry, entry) }
        val deleteAction = remember(onDeleteEntry, entry) { DeleteEntryAction(onDeleteEntry, entry) }
        EntryRow(
            entry,
            categories,
            currency,
            editAction,
            deleteAction,
            modifier = Modifier.listEntranceItem(index, listEntrance, entriesBase),
        )
    }
}
