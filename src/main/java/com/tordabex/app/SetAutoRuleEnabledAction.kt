/*
 * Forwards a rule id and enabled flag to the view model's setAutoRuleEnabled. The message its
 * callback returns is shown as a soft toast in the given scope and snackbar host, and the
 * callback's second argument is ignored.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

internal class SetAutoRuleEnabledAction(
    private val accountingViewModel: AccountingViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (Long, Boolean) -> Unit {
    override fun invoke(id: Long, enabled: Boolean) {
        accountingViewModel.setAutoRuleEnabled(id, enabled) { msg, _ ->
            showSoftToast(scope, snackbarHostState, msg)
        }
    }
}
