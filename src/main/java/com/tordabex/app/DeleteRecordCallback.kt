/*
 * Shows the message from a record deletion as a soft toast. A null message shows nothing.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState

import com.tordabex.app.ui.components.showSoftToast

import kotlinx.coroutines.CoroutineScope

internal class DeleteRecordCallback(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : Function1<String?, Unit> {
    override fun invoke(msg: String?) {
        if (msg != null) showSoftToast(scope, snackbarHostState, msg)
    }
}
