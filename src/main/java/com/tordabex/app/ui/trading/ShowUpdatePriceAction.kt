/*
 * A zero-argument action that sets the shared update-price flag to true.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class ShowUpdatePriceAction(
    private val showUpdatePrice: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showUpdatePrice.value = true
    }
}
