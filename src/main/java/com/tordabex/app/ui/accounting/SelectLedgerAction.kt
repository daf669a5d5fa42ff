/*
 * Selects this ledger in the view model by its id, then resets expandedState to false, so the
 * expanded chooser closes after each pick.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingLedger

internal class SelectLedgerAction(
    private val viewModel: AccountingViewModel,
    private val ledger: AccountingLedger,
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectLedger(ledger.id)
        expandedState.value = false
    }
}
