/*
 * For each template it draws a chip whose remembered click lambda calls applyEntryTemplate, which
 * is given the four form state holders and the template. The chip label joins an optional icon,
 * the name and an optional formatted amount.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.tordabex.app.data.model.AccountingEntryTemplate
import com.tordabex.app.domain.AccountingStats
import com.tordabex.app.ui.components.FlowFilterChip

// TemplateChipList renders one chip per entry template; clicking a chip applies the template to the form.
internal class EntryTemplateChipList(
    private val templates: List<AccountingEntryTemplate>,
    private val entryTypeState: MutableState<String>,
    private val amountState: MutableState<String>,
    private val categoryIdState: MutableState<String>,
    private val noteState: MutableState<String>,
    private val currency: String,
) {
    @Composable
    operator fun invoke() {
        // remember inside forEach is positional, so adding or removing a template shifts slots;
        // including template in the keys makes a shifted slot rebuild its lambda.
        templates.forEach { template ->
            val onClick = remember(
                entryTypeState, amountState, categoryIdState, noteState, template,
            ) {
                { applyEntryTemplate(entryTypeState, amountState, categoryIdState, noteState, template) }
            }
            // selected is always false, so the chips act as one-shot buttons rather than toggles.
            FlowFilterChip(
                selected = false,
                onClick = onClick,
                label = {
                    Text(
                        buildString {
                            // Null, empty and whitespace-only icons are all skipped, so no leading
                            // space appears without an icon.
                            if (template.icon.isNullOrBlank().not()) append(template.icon).append(' ')
                            append(template.name)
                            // With name "Rent" and an amount, the label becomes "Rent · " followed
                            // by the amount formatted in currency; with a null amount it stays
                            // "Rent".
                            template.amount?.let { append(" · ").append(AccountingStats.formatCurrency(it, currency)) }
                        },
                    )
                },
            )
        }
    }
}
