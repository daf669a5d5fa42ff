/*
 * Records the template whose id matches as the one awaiting delete confirmation.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingEntryTemplate

internal class ConfirmDeleteTemplateById(
    private val templates: List<AccountingEntryTemplate>,
    private val confirmDeleteTemplate: MutableState<AccountingEntryTemplate?>,
) : (String) -> Unit {
    override fun invoke(id: String) {
        // An unknown id stores null, and duplicate ids resolve to the first match in list order.
        confirmDeleteTemplate.value = templates.find { it.id == id }
    }
}
