/*
 * Returns a category's id so that it can serve as a per-item key.
 */
package com.tordabex.app.ui.accounting

import com.tordabex.app.data.model.AccountingCategory

internal object CategoryManageIdKey : (AccountingCategory) -> Any {
    override fun invoke(it: AccountingCategory) = it.id
}
