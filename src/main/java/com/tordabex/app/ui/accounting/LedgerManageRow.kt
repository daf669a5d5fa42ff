/*
 * Draws one row of the ledger management list: the ledger name fills the free width, an edit icon
 * starts a rename, and a red text button deletes the ledger. Rename does not act directly. It
 * writes the ledger into renamingLedgerState and seeds renameValueState with its current name, and
 * the actual editing is left to whatever reads those states. Delete hands the ledger to onDelete,
 * and is shown only while the passed list holds more than one entry.
 */
package com.tordabex.app.ui.accounting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tordabex.app.data.model.AccountingLedger
import com.tordabex.app.ui.components.HapticIconButton
import com.tordabex.app.ui.components.HapticTextButton

/**
 * The row uses ledgers only for its size. The row changes the two states only in the edit click.
 */
internal class LedgerManageRow(
    private val ledger: AccountingLedger,
    private val ledgers: List<AccountingLedger>,
    private val onDelete: (AccountingLedger) -> Unit,
    private val renamingLedgerState: MutableState<AccountingLedger?>,
    private val renameValueState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) measures the name after the fixed 36 dp icon and the delete button, so
            // the buttons keep their size and the name gets the rest.
            Text(
                text = ledger.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium
            )
            // Both states are set in one click: the ledger marks which one is being renamed, and
            // its name becomes the starting edit text.
            HapticIconButton(
                onClick = { renamingLedgerState.value = ledger; renameValueState.value = ledger.name },
                modifier = Modifier.size(36.dp)
            ) {
                Icon(Icons.Default.Edit, contentDescription = "重命名", modifier = Modifier.size(18.dp))
            }
            // The last remaining ledger cannot be deleted
            if (ledgers.size > 1) {
                // The whole ledger object goes to onDelete; the row shows no confirmation of its
                // own.
                HapticTextButton(
                    onClick = { onDelete(ledger) },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) { Text("删除") }
            }
        }
    }
}
