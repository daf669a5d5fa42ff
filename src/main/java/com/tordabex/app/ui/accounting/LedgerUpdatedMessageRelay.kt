package com.tordabex.app.ui.accounting

internal class LedgerUpdatedMessageRelay(
    private val onShowMessage: (String) -> Unit,
) : (String, Boolean) -> Unit {
    /**
     * The isError flag is ignored, so every result shows the same message.
     */
    override fun invoke(msg: String, @Suppress("UNUSED_PARAMETER") isError: Boolean) {
        onShowMessage(msg)
    }
}
