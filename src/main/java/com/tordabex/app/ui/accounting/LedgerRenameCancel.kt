/*
 * A callback object that ends a ledger rename by clearing the shared renaming state.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingLedger

internal class LedgerRenameCancel(private val renamingLedger: MutableState<AccountingLedger?>) : () -> Unit {
    override fun invoke() {
        // Null means no ledger is being renamed.
        renamingLedger.value = null
    }
}
