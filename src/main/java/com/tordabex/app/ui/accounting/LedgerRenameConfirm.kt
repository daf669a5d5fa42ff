/*
 * A callback that commits a ledger rename through onUpdate and then clears the renaming state.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.AccountingLedger

internal class LedgerRenameConfirm(
    private val onUpdate: (id: String, name: String) -> Unit,
    private val ledger: AccountingLedger,
    private val renameValue: MutableState<String>,
    private val renamingLedger: MutableState<AccountingLedger?>,
) : () -> Unit {
    override fun invoke() {
        // Blank or whitespace-only input does nothing, so the rename stays open and the text stays
        // unchanged.
        if (renameValue.value.isNotBlank()) {
            onUpdate(ledger.id, renameValue.value.trim())
            renamingLedger.value = null
        }
    }
}
