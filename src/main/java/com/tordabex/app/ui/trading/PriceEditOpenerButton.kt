/*
 * Does the same as PriceEditOpener: each call assigns this instance's symbol to priceEditSymbol,
 * overwriting the previous value.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.TradingSymbol

internal class PriceEditOpenerButton(
    private val symbol: TradingSymbol,
    private val priceEditSymbol: MutableState<TradingSymbol?>
) : Function0<Unit> {
    override fun invoke() {
        priceEditSymbol.value = symbol
    }
}
