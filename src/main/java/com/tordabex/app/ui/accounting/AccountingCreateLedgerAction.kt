/*
 * Sends a new ledger name to the view model and passes its result messages to showMsg.
 */
package com.tordabex.app.ui.accounting

internal class AccountingCreateLedgerAction(
    private val viewModel: AccountingViewModel,
    private val showMsg: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.createLedger(name, AccountingCreateLedgerResult(showMsg))
    }
}
