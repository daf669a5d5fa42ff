/*
 * Wraps onMessage in a new lambda that passes each message through unchanged.
 */
package com.tordabex.app.ui.trading

internal fun ForwardMessage(onMessage: (String) -> Unit): (String) -> Unit =
    { msg -> onMessage(msg) }
