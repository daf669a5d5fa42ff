/*
 * Resets expandedState to false, then raises the controller's showManageSheet flag so the
 * management sheet is shown.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class OpenManageSheetAction(
    private val controller: AccountingLedgerBarController,
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expandedState.value = false
        controller.showManageSheet = true
    }
}
