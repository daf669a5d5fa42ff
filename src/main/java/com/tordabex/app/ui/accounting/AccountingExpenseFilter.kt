/*
 * Cleans typed expense-goal text before it is stored in the shared state.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class AccountingExpenseFilter(
    private val expenseText: MutableState<String>,
) : (String) -> Unit {
    /**
     * For example, "12a.5" becomes "12.5" and "-3" becomes "3", so a negative goal cannot be
     * typed.
     */
    override fun invoke(it: String) {
        // Keeps only digits and decimal points.
        expenseText.value = it.filter { c -> c.isDigit() || c == '.' }
    }
}
