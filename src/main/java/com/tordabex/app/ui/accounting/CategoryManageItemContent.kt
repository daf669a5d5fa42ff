package com.tordabex.app.ui.accounting

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.tordabex.app.data.model.AccountingCategory

internal class CategoryManageItemContent(
    private val items: List<*>,
    private val onDelete: (AccountingCategory) -> Unit,
    private val editingCategory: MutableState<AccountingCategory?>,
    private val showForm: MutableState<Boolean>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(`$this$items`: LazyItemScope, idx: Int, c: Composer, changed1: Int) {
        var changed1 = changed1
        sourceInformation(c, "C148@6730L22:LazyDsl.kt#428nma")
        // Checks the scope only when the caller left its bits unset; 0b0100 means changed and
        // 0b0010 means unchanged.
        if (changed1 and 0b1110 == 0) {
            changed1 = changed1 or if (c.changed(`$this$items`)) 0b0100 else 0b0010
        }
        // Same check for idx, using the next three-bit slot.
        if (changed1 and 0b01110000 == 0) {
            changed1 = changed1 or if (c.changed(idx)) 0b00100000 else 0b00010000
        }
        // Skips the row only when both the scope and the index are known to be unchanged and
        // skipping is allowed.
        if (changed1 and 0b1011011011 != 0b010010010 || !c.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, changed1, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // Assumes every element is an AccountingCategory; any other element throws
            // ClassCastException.
            val cat = items[idx] as AccountingCategory
            // A missing icon falls back to a fixed emoji, and any type other than "expense" is
            // labelled 收入.
            val text = "${cat.icon ?: "\uD83D\uDCC1"} ${cat.name} (${
                if (cat.categoryType == "expense") "支出"
                else "收入"
            })"
            c.startReplaceableGroup(298948385)
            // The edit callback is rebuilt only when the category object changes.
            val categoryChanged = c.changed(cat)
            var onEdit = c.rememberedValue()
            if (categoryChanged || onEdit == Composer.Empty) {
                onEdit = { CategoryManagePageOpenForm108(editingCategory, showForm, cat) }
                c.updateRememberedValue(onEdit)
            }
            c.endReplaceableGroup()
            c.startReplaceableGroup(298948444)
            // Rebuilt when onDelete or the category changes, so a click never reaches an outdated
            // handler or row.
            val deleteChanged = c.changedInstance(onDelete) or c.changed(cat)
            var onDeleteClick = c.rememberedValue()
            if (deleteChanged || onDeleteClick == Composer.Empty) {
                onDeleteClick = { onDelete(cat) }
                c.updateRememberedValue(onDeleteClick)
            }
            c.endReplaceableGroup()
            ManageListRow(
                text,
                onEdit as () -> Unit,
                onDeleteClick as () -> Unit,
                c,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
                return
            }
            return
        }
        c.skipToGroupEnd()
    }
}
