package com.tordabex.app.ui.components

import kotlinx.coroutines.delay

/**
 * Shared UI feedback durations, in milliseconds.
 *
 * - [MIN_ACTION_FEEDBACK_MS]: default minimum for action feedback
 * - [CHECKIN_MIN_FEEDBACK_MS]: longer minimum for check-in feedback
 * - [TODO_LIST_EXIT_MS]: exit duration for TODO list items
 */
const val MIN_ACTION_FEEDBACK_MS = 420L
const val CHECKIN_MIN_FEEDBACK_MS = 900L
const val TODO_LIST_EXIT_MS = 420L

/**
 * Ensures a coroutine block runs for at least [minMs] milliseconds before returning.
 * If the block completes faster, the remaining time is awaited.
 */
suspend fun <T> withMinDuration(minMs: Long = MIN_ACTION_FEEDBACK_MS, block: suspend () -> T): T {
    // Monotonic clock, so a change to the wall clock cannot shorten or stretch the wait.
    val startMs = android.os.SystemClock.elapsedRealtime()
    val result = block()
    val elapsed = android.os.SystemClock.elapsedRealtime() - startMs
    // For example, a 150 ms block with the default waits another 270 ms. If block throws, no wait
    // happens.
    if (elapsed < minMs) delay(minMs - elapsed)
    return result
}
