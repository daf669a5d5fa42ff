/*
 * Parses both goal texts on save. Any blank or unparsable text, such as "" or "1.2.3", is passed
 * to onSave as null.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class AccountingMonthGoalsSaveAction(
    private val onSave: (Double?, Double?) -> Unit,
    private val incomeText: MutableState<String>,
    private val expenseText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSave(
            incomeText.value.trim().toDoubleOrNull(),
            expenseText.value.trim().toDoubleOrNull(),
        )
    }
}
