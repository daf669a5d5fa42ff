/*
 * Result callback that takes a message and an error flag and shows the message as a soft toast
 * through the given coroutine scope and snackbar host.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

internal class SoftToastResultHandler(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String, Boolean) -> Unit {
    override fun invoke(message: String, isError: Boolean) {
        showSoftToast(scope, snackbarHostState, message)
    }
}
