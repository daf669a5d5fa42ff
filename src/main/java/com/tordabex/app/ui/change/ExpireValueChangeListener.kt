/*
 * Writes each float it receives, unchanged, into the shared expiry value state.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableFloatState

private class ExpireValueChangeListener(
    private val expireValue: MutableFloatState,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        expireValue.floatValue = v
    }
}
