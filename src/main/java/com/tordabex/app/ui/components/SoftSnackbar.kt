/*
 * Wraps the Material3 snackbar host with padding and a SoftSnackbar renderer, and offers two ways
 * to show a short snackbar on a shared SnackbarHostState: fire-and-forget on a caller's scope, or
 * a suspending call that runs a callback after a fixed hold.
 */
package com.tordabex.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.text.isBlank

/** Padded snackbar host; use with [showSoftToast]. */
@Composable
fun SoftSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
) {
    SnackbarHost(
        hostState,
        modifier = modifier.padding(horizontal = 20.dp, vertical = 14.dp),
        snackbar = { data -> SoftSnackbar(data) },
    )
}

/**
 * Shows a short snackbar with [message]; blank messages are ignored.
 */
fun showSoftToast(
    scope: CoroutineScope,
    hostState: SnackbarHostState,
    message: String,
) {
    if (message.isBlank()) return
    // showSnackbar suspends until dismissed, so it is launched to let the caller return at once.
    scope.launch {
        hostState.showSnackbar(message, duration = SnackbarDuration.Short)
    }
}

/**
 * Shows a short snackbar, waits [holdMs] milliseconds, then runs [then].
 */
suspend fun toastThenClose(
    hostState: SnackbarHostState,
    message: String,
    holdMs: Long = 380L,
    then: () -> Unit,
) {
    // coroutineScope keeps this function suspended until the launched snackbar is dismissed, even
    // after then() has run.
    coroutineScope {
        launch {
            hostState.showSnackbar(message, duration = SnackbarDuration.Short)
        }
        // With the default 380 ms, then() runs while the snackbar is still showing.
        delay(holdMs)
        then()
    }
}
