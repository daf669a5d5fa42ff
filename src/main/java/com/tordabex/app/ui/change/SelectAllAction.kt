/*
 * Callback that selects every item by setting the shared selection to the ids of all items.
 */
package com.tordabex.app.ui.change

import com.tordabex.app.data.model.ChangeItemDef

internal class SelectAllAction(
    private val items: List<ChangeItemDef>,
    private val selectedIds: androidx.compose.runtime.MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // toSet drops duplicates, so two items with the same id count once; an empty list gives an
        // empty selection.
        selectedIds.value = items.map { it.id }.toSet()
    }
}
