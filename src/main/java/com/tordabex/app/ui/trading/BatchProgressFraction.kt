/*
 * Wraps a fixed float as a no-argument function that returns it on every call.
 */
package com.tordabex.app.ui.trading

internal class BatchProgressFraction(
    private val fraction: Float,
) : () -> Float {
    override fun invoke(): Float = fraction
}
