/*
 * Fills a lazy list with one row per accounting entry template, or with a single placeholder row
 * when there are none. Editing a row stores that template in shared state and raises the form
 * flag, while deleting hands its id to the caller.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.domain.AccountingStats

/**
 * Being a function of LazyListScope, an instance can be passed where a list-building block is
 * expected.
 */
internal class TemplateListContent(
    private val templates: List<AccountingEntryTemplate>,
    private val onDelete: (String) -> Unit,
    private val currency: String,
    private val editingTemplate: MutableState<AccountingEntryTemplate?>,
    private val showForm: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        if (templates.isEmpty()) {
            scope.item {
                Text(
                    text = "No templates yet. Tap + to add.",
                    modifier = Modifier.padding(vertical = 16.dp),
                )
            }
            return
        }
        scope.items(
            count = templates.size,
            key = { index -> templates[index].id },
            contentType = { _ -> null },
        ) { index ->
            val tpl = templates[index]
            // An icon "★", name "Rent" and amount 500 give "★ Rent · type label · formatted 500".
            // A blank icon or a null amount drops that part.
            val label = buildString {
                tpl.icon?.takeIf { it.isNotBlank() }?.let { append("$it ") }
                append(tpl.name)
                append(" · ${AccountingStats.entryTypeLabel(tpl.entryType)}")
                tpl.amount?.let { append(" · ${AccountingStats.formatCurrency(it, currency)}") }
            }
            ManageListRow(
                text = label,
                onEdit = {
                    // Open the edit form for this template
                    editingTemplate.value = tpl
                    showForm.value = true
                },
                onDelete = { onDelete(tpl.id) },
            )
        }
    }
}
