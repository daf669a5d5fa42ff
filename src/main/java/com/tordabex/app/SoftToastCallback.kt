package com.tordabex.app

import androidx.compose.material3.SnackbarHostState

import com.tordabex.app.ui.components.showSoftToast

import kotlinx.coroutines.CoroutineScope

private class SoftToastCallback(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (String, Boolean) -> Unit {
    /**
     * isError is ignored, so success and failure show the same toast and nothing closes.
     */
    override fun invoke(msg: String, @Suppress("UNUSED_PARAMETER") isError: Boolean) {
        scope.showSoftToast(snackbarHostState, msg)
    }
}
