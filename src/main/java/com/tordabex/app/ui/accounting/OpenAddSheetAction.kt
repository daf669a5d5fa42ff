/*
 * Resets expandedState to false first, then sets controller.showAddSheet so the add sheet is
 * shown.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class OpenAddSheetAction(
    private val controller: AccountingLedgerBarController,
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expandedState.value = false
        controller.showAddSheet = true
    }
}
