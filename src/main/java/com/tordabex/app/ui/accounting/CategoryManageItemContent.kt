/*
 * Builds one row of the category list from the category at the given index. It passes
 * ManageListRow a label, an edit action and a delete action.
 */
package com.tordabex.app.ui.accounting


import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tordabex.app.data.model.AccountingCategory

internal class CategoryManageItemContent(
    private val items: List<AccountingCategory>,
    private val onDelete: (AccountingCategory) -> Unit,
    private val editingCategory: MutableState<AccountingCategory?>,
    private val showForm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(idx: Int) {
        val cat = items[idx]
        // A null icon falls back to a fixed default emoji. Any type other than "expense" is
        // labelled as income.
        val text = "${cat.icon ?: "\uD83D\uDCC1"} ${cat.name} (${
            if (cat.categoryType == "expense") "支出"
            else "收入"
        })"
        // Keyed on the category so the edit callback always opens the form for this row's current
        // item.
        val onEdit = remember(cat) { { openCategoryForm(editingCategory, showForm, cat) } }
        // onDelete is also a key, so a new handler from the caller is picked up.
        val onDeleteClick = remember(onDelete, cat) { { onDelete(cat) } }
        ManageListRow(text, onEdit, onDeleteClick)
    }
}
