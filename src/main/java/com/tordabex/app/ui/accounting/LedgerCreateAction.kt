/*
 * Submits a typed ledger name. Blank input such as "  " does nothing; otherwise "  Cash " reaches
 * onCreate as "Cash" and the field is then cleared.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState

internal class LedgerCreateAction(
    private val onCreate: (String) -> Unit,
    private val newNameState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (newNameState.value.isNotBlank()) {
            onCreate(newNameState.value.trim())
            newNameState.value = ""
        }
    }
}
