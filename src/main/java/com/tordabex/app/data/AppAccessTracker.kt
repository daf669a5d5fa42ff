/*
 * Sends a heartbeat to the API each time the whole process comes to the foreground while a user is
 * signed in. install attaches one process-lifecycle observer that pings on ON_START. It also pings
 * at once if the process has already started. Pings less than a second after the last accepted one
 * are dropped, and heartbeat failures are ignored.
 */
package com.tordabex.app.data

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AppAccessTracker {
    private val installed = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later pings.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lastPingAt = AtomicLong(0L)

    fun install(context: Context) {
        // Only the first caller gets past this check, even when several calls race.
        if (!installed.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                ping(appContext)
            }
        }
        lifecycle.addObserver(observer)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            ping(appContext)
        }
    }

    private fun ping(context: Context) {
        if (!AuthStore(context).isLoggedIn) return
        val now = System.currentTimeMillis()
        // Skip pings that come too close after the previous one
        if (now - lastPingAt.get() < MIN_INTERVAL_MS) return
        lastPingAt.set(now)
        scope.launch {
            // Any error, including network failures, is discarded and the call is not retried.
            runCatching {
                ApiClient.getApi(context).heartbeat()
            }
        }
    }

    private const val MIN_INTERVAL_MS = 1000L
}
