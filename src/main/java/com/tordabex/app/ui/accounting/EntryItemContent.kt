/*
 * Draws one entry row of the lazy list. invoke looks up the entry by index and binds each
 * per-entry action callback to that entry in a remembered lambda. It passes those lambdas to
 * EntryRow together with the shared categories and currency. The row's modifier comes from
 * listEntranceItem, fed with the index, the shared controller and entriesBase.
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

// EntryItemContent is the `itemsIndexed` item content of the entries tab: one EntryRow per entry,
// with its action callbacks remembered per entry.
internal class EntryItemContent(
    private val items: List<AccountingEntry>,
    private val categories: List<AccountingCategory>,
    private val currency: String,
    private val onEditEntry: (AccountingEntry) -> Unit,
    private val onDeleteEntry: (AccountingEntry) -> Unit,
    private val onConfirmEntry: (AccountingEntry) -> Unit,
    private val onCreateAutoRuleFromEntry: (AccountingEntry) -> Unit,
    private val listEntrance: ListEntranceController,
    private val entriesBase: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the item count given to the lazy list has to match
        // this list; a larger count throws here.
        val entry = items[index]
        // Keying on both the callback and the entry rebuilds the lambda only when either changes,
        // so EntryRow gets a stable instance across recompositions.
        val onEdit = remember(onEditEntry, entry) { { onEditEntry(entry) } }
        val onDelete = remember(onDeleteEntry, entry) { { onDeleteEntry(entry) } }
        val onConfirmClick = remember(onConfirmEntry, entry) { { onConfirmEntry(entry) } }
        // Same pattern as the three above: a new entry or a new callback yields a fresh bound
        // lambda, otherwise the remembered one is reused.
        val onCreateRuleClick = remember(onCreateAutoRuleFromEntry, entry) {
            { onCreateAutoRuleFromEntry(entry) }
        }
        // The row's index and entriesBase go to the entrance modifier unchanged.
        EntryRow(
            entry = entry,
            categories = categories,
            currency = currency,
            onEdit = onEdit,
            onDelete = onDelete,
            onConfirm = onConfirmClick,
            onCreateAutoRule = onCreateRuleClick,
            modifier = Modifier.listEntranceItem(index, listEntrance, entriesBase),
        )
    }
}
