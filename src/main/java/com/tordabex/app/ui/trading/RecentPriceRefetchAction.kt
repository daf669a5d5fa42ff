/*
 * Starts a fresh quote request for one symbol and reports progress through shared Compose states.
 * It sets the fetching flag, clears any earlier failure and shows a progress hint first. Then it
 * hands the symbol code to the injected fetch callback.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.MarketQuote
import com.tordabex.app.data.model.TradingSymbol

internal class RecentPriceRefetchAction(
  private val onFetchQuote: (String, (Result<MarketQuote>) -> Unit) -> Unit,
  private val symbol: TradingSymbol,
  private val fetching: MutableState<Boolean>,
  private val fetchFailed: MutableState<Boolean>,
  private val fetchHint: MutableState<String>,
  private val priceText: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    fetching.value = true
    fetchFailed.value = false
    fetchHint.value = "正在重新获取…"
    // The handler gets the same state objects, so it can later clear fetching and record the
    // outcome.
    onFetchQuote(symbol.code, RecentPriceRefetchResultHandler(priceText, fetchHint, fetchFailed, fetching))
  }
}
