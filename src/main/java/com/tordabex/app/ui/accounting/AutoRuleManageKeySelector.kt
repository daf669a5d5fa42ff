package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingAutoRule

// Stable list key for each rule row.
internal object AutoRuleManageKeySelector : (AccountingAutoRule) -> Any {
    /**
     * Ids must be unique in the list, because rows with equal keys are treated as the same item.
     */
    override fun invoke(rule: AccountingAutoRule): Any {
        return rule.id
    }
}
