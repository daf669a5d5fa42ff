/*
 * Turns a check-in item request into a function value: it asks the check-in view model to create
 * the item, then reports the outcome through the shared snackbar host.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.data.model.CreateCheckinItemRequest
import com.tordabex.app.ui.checkin.CheckinViewModel
import com.tordabex.app.ui.components.showSoftToast
import com.tordabex.app.ui.components.toastThenClose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckinItemCreator(
    private val checkinViewModel: CheckinViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (CreateCheckinItemRequest) -> Unit {
    override fun invoke(req: CreateCheckinItemRequest) {
        checkinViewModel.createItem(req) { msg, isError ->
            if (isError) {
                showSoftToast(scope, snackbarHostState, msg)
            } else {
                // Only the success branch calls closeEditor, and it does so as the callback handed
                // to toastThenClose inside a coroutine launched in scope rather than directly.
                scope.launch { toastThenClose(snackbarHostState, msg) { checkinViewModel.closeEditor() } }
            }
        }
    }
}
