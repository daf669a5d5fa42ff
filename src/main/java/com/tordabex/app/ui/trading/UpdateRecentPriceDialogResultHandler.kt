/*
 * Applies a quote fetch result to the dialog state. Success writes the quote price into priceText
 * and a hint naming the source. Failure shows the exception message, or a fallback asking for
 * manual entry.
 */
package com.tordabex.app.ui.trading

import androidx.compose.runtime.MutableState

import com.tordabex.app.data.model.MarketQuote

import kotlin.Result

internal class UpdateRecentPriceDialogResultHandler(
    private val priceText: MutableState<String>,
    private val fetchHint: MutableState<String>,
    private val fetchFailed: MutableState<Boolean>,
    private val fetching: MutableState<Boolean>,
) : Function1<Result<MarketQuote>, Unit> {
    override fun invoke(result: Result<MarketQuote>) {
        result.onSuccess { q ->
            priceText.value = q.price.toString()
            // A null or blank source falls back to a generic source label.
            val src = q.source?.ifBlank { null } ?: "行情源"
            fetchHint.value = "已从${src}获取"
            fetchFailed.value = false
            // Both paths clear fetching, so the button label switches back to its save text.
            fetching.value = false
        }
        result.onFailure { e ->
            fetchHint.value = e.message ?: "获取失败，请手动填写"
            fetchFailed.value = true
            fetching.value = false
        }
    }
}
