/*
 * Turns the scroll round-trip state into a Boolean setter; each call overwrites the flag with the
 * given value.
 */
package com.tordabex.app.ui.change

import androidx.compose.runtime.MutableState

class ScrollRoundTripSetter(private val scrollRoundTripState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        scrollRoundTripState.value = value
    }
}
