/*
 * Pairs a message to show with a deferred state update to run.
 */
package com.tordabex.app.ui.checkin

internal data class PendingResult(
    val message: String,
    val apply: () -> Unit
)
