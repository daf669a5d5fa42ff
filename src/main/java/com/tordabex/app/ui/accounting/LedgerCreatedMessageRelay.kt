package com.tordabex.app.ui.accounting

internal class LedgerCreatedMessageRelay(
    private val onShowMessage: (String) -> Unit,
    private val controller: AccountingLedgerBarController,
) : (String, Boolean) -> Unit {
    /**
     * The message is always shown; the add sheet is hidden only when the create succeeded (isError false).
     */
    override fun invoke(msg: String, isError: Boolean) {
        onShowMessage(msg)
        if (!isError) controller.showAddSheet = false
    }
}
