/*
 * Wraps an ordered list of string ids in one immutable value.
 */
package com.tordabex.app.data.model

data class ReorderTradingSymbolsRequest(
    val ids: List<String>
)
