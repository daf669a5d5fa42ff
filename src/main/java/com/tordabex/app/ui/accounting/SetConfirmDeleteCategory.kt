/*
 * Stores the given category in shared state as the one awaiting delete confirmation, and a later
 * call replaces it.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingCategory

internal class SetConfirmDeleteCategory(
    private val confirmDeleteCategory: MutableState<AccountingCategory?>,
) : (AccountingCategory) -> Unit {
    override fun invoke(it: AccountingCategory) {
        confirmDeleteCategory.value = it
    }
}
