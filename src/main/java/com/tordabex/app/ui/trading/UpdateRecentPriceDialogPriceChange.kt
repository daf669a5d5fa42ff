/*
 * Copies each edited text into priceText, which the confirm and result handlers also use when
 * given the same state.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

internal class UpdateRecentPriceDialogPriceChange(
    private val priceText: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        priceText.value = text
    }
}
