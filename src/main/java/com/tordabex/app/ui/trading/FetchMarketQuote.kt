/*
 * Fetches a quote for a code and hands success or failure to the callback instead of throwing.
 */
package com.tordabex.app.ui.trading

import com.tordabex.app.data.model.MarketQuote
import com.tordabex.app.data.quote.MarketQuoteFetcher

private suspend fun fetchMarketQuote(
    code: String,
    onDone: (Result<MarketQuote>) -> Unit
) {
    val result = try {
        MarketQuoteFetcher.fetch(code)
    } catch (e: Exception) {
        // Returning here keeps a fetch failure off the success path.
        return onDone(Result.failure(e))
    }
    try {
        onDone(Result.success(result))
    } catch (e: Exception) {
        onDone(Result.failure(e))
    }
}
