/*
 * Adapts showSoftToast into a String callback by fixing the coroutine scope and snackbar host
 * through which each message is posted.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState
import com.tordabex.app.ui.components.showSoftToast
import kotlinx.coroutines.CoroutineScope

internal class SoftToastSender(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String) -> Unit {
    override fun invoke(msg: String) = showSoftToast(scope, snackbarHostState, msg)
}
