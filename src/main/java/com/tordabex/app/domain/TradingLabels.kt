/*
 * Maps trade side and result codes to Chinese display labels.
 */
package com.tordabex.app.domain

object TradingLabels {
    val sideLabels = mapOf("buy" to "买入", "sell" to "卖出")

    val resultLabels = mapOf(
        "buy_early" to "买早了",
        "buy_good" to "买的好",
        "sell_early" to "卖早了",
        "sell_good" to "卖的好",
    )
}
