/*
 * Fills a lazy list with one row per accounting auto-rule, or with a single muted placeholder when
 * there are none. Row actions go to the caller's callbacks. The class is itself a function on
 * LazyListScope, so it can be passed wherever a list-building block is expected.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.ui.unit.sp
import com.tordabex.app.data.model.AccountingAutoRule

/** 规则列表与空态。 */
internal class AutoRuleManageContent(
    private val rules: List<AccountingAutoRule>,
    private val currency: String,
    private val onEdit: (AccountingAutoRule) -> Unit,
    private val onDelete: (Long) -> Unit,
    private val onToggleEnabled: (Long, Boolean) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // An empty list yields one text item, in English or Chinese depending on
        // isUsingEnglishStrings.
        if (rules.isEmpty()) {
            lazyColumn.item {
                Text(
                    if (AccountingAutoRulesUiLite.isUsingEnglishStrings()) "No rules yet" else "暂无规则",
                    color = AccountingColors.MutedText,
                    fontSize = 13.sp,
                )
            }
        } else {
            // Rows are keyed by rule id so item state follows a rule when the list changes, which
            // means ids must be unique. The toggle sends the inverse of the current flag, so an
            // enabled rule produces (id, false).
            lazyColumn.items(rules, key = { it.id }) { rule ->
                AutoRuleListRow(
                    rule = rule,
                    currency = currency,
                    onEdit = { onEdit(rule) },
                    onDelete = { onDelete(rule.id) },
                    onToggleEnabled = { onToggleEnabled(rule.id, !rule.enabled) },
                )
            }
        }
    }
}
