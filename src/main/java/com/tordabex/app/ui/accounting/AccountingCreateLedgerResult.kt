package com.tordabex.app.ui.accounting

internal class AccountingCreateLedgerResult(
    private val showMsg: (String) -> Unit,
) : (String, Boolean) -> Unit {
    /**
     * The isError flag is ignored, so every result message is shown the same way.
     */
    override fun invoke(msg: String, isError: Boolean) {
        showMsg(msg)
    }
}
