/*
 * Callback bound to one template id that first clears the shared pending-delete id and then asks
 * the view model to delete that template, with a snackbar toast for the result.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.tordabex.app.ui.accounting.AccountingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.Unit

internal class DeleteTemplate(
    private val model: AccountingViewModel,
    private val id: String,
    private val pendingDeleteTemplateId: MutableState<String?>,
    private val scope: CoroutineScope,
    private val state: SnackbarHostState
) : Function0<Unit> {
    override fun invoke() {
        // Cleared before the delete is requested, so the pending state resets whatever the
        // delete's outcome.
        pendingDeleteTemplateId.value = null
        model.deleteTemplate(id = id, onDone = DeleteTemplateToast(scope, state))
    }
}
