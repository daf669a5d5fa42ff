/*
 * Holds one quote: a required code and price, with an optional name and source.
 */
package com.tordabex.app.data.model

data class MarketQuote(
    val code: String,
    val name: String? = null,
    val price: Double,
    val source: String? = null
)
