/*
 * Callable that takes a category name and type, passes both to the view model's createCategory,
 * and shows each message that call reports as a soft toast through the given scope and snackbar
 * host.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.accounting.AccountingViewModel
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

internal class CreateCategoryToastAction(
    private val accountingViewModel: AccountingViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String, String) -> Unit {
    override fun invoke(name: String, type: String) {
        accountingViewModel.createCategory(name, type) { message, _ ->
            showSoftToast(scope, snackbarHostState, message)
        }
    }
}
