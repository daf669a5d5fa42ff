/*
 * Shows a hint line, then a flow of template chips built by EntryTemplateChipList. It hands that
 * list the entry type, amount, category and note states and the currency string, under renamed
 * parameter names.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.ui.components.FlowChipGroup
import com.tordabex.app.ui.theme.AppColors

internal class EntryTemplatesSection(
    private val templates: List<AccountingEntryTemplate>,
    private val entryType: MutableState<String>,
    private val amount: MutableState<String>,
    private val categoryId: MutableState<String>,
    private val note: MutableState<String>,
    private val currency: String,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The hint tells the user that tapping a template fills in the type, amount and category.
        Text(
            text = "点选后自动填入类型、金额与分类",
            color = AppColors.muted,
            style = MaterialTheme.typography.bodySmall,
        )
        FlowChipGroup {
            // currency is a plain String rather than state, so a new value reaches the chips only
            // when this section is rebuilt with it.
            EntryTemplateChipList(
                templates = templates,
                entryTypeState = entryType,
                amountState = amount,
                categoryIdState = categoryId,
                noteState = note,
                currency = currency,
            ).invoke()
        }
    }
}
