/*
 * Applies one quote result to shared Compose states. On success it writes the price text and a
 * hint naming the quote source. On failure it shows the error message, or a fallback hint, and
 * sets the failure flag. Both branches clear fetching.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState
import com.tordabex.app.data.model.MarketQuote

internal class RecentPriceRefetchResultHandler(
  private val priceText: MutableState<String>,
  private val fetchHint: MutableState<String>,
  private val fetchFailed: MutableState<Boolean>,
  private val fetching: MutableState<Boolean>,
) : (Result<MarketQuote>) -> Unit {
  override fun invoke(result: Result<MarketQuote>) {
    if (result.isSuccess) {
      // A successful Result<MarketQuote> holds a non-null quote, so getOrNull cannot return null
      // here.
      val quote = result.getOrNull()!!
      priceText.value = quote.price.toString()
      // Fall back to a generic label when the quote has no usable source name
      val source = quote.source?.takeIf { it.isNotBlank() } ?: "行情源"
      fetchHint.value = "已从${source}获取"
      fetchFailed.value = false
      fetching.value = false
    }
    // This runs only on failure, because a successful Result carries no exception.
    result.exceptionOrNull()?.let { e ->
      fetchHint.value = e.message ?: "获取失败，请手动填写"
      fetchFailed.value = true
      fetching.value = false
    }
  }
}
