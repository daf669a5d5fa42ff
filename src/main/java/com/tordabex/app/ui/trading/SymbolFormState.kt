/*
 * Holds the text of each symbol form field plus selected group ids, all empty by default.
 */
package com.tordabex.app.ui.trading

/**
 * Prices and thresholds are strings, so any typed text can be held.
 */
data class SymbolFormState(
    val code: String = "",
    val name: String = "",
    val buyThreshold: String = "",
    val sellThreshold: String = "",
    val recentPrice: String = "",
    val historicalHighPrice: String = "",
    val emptyPositionAmount: String = "",
    val currency: String = "",
    val exchange: String = "",
    val market: String = "",
    val note: String = "",
    val sector: String = "",
    val groupIds: List<String> = emptyList()
)
