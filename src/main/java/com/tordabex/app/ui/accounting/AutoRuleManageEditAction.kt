/*
 * Binds a rule to onEdit, giving a no-argument action that passes that rule on each call.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingAutoRule

internal class AutoRuleManageEditAction(
    private val onEdit: (AccountingAutoRule) -> Unit,
    private val rule: AccountingAutoRule
) : () -> Unit {
    override fun invoke() {
        onEdit(rule)
        return
    }
}
