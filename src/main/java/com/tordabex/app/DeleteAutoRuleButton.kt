/*
 * Renders the confirming button for deleting the rule with the given id. A click first sets the
 * pending-delete id to null, then asks the view model to delete the rule. The message the view
 * model passes back is shown as a soft toast through the given scope and snackbar host.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

internal class DeleteAutoRuleButton(
    private val accountingViewModel: AccountingViewModel,
    private val id: Long,
    private val pendingDeleteRuleId: MutableState<Long?>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = {
            // Close the confirmation dialog before deleting.
            pendingDeleteRuleId.value = null
            accountingViewModel.deleteAutoRule(id) { msg, _ ->
                showSoftToast(scope, snackbarHostState, msg)
            }
        }) { Text("删除") }
    }
}
