/*
 * Reports a track deletion by toast. A non-null message is shown as given, and null shows a fixed
 * confirmation text.
 */
package com.tordabex.app

import androidx.compose.material3.SnackbarHostState

import com.tordabex.app.ui.components.showSoftToast

import kotlinx.coroutines.CoroutineScope

internal class DeleteTrackCallback(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : Function1<String?, Unit> {
    override fun invoke(msg: String?) {
        if (msg != null) showSoftToast(scope, snackbarHostState, msg)
        else showSoftToast(scope, snackbarHostState, "已删除")
    }
}
