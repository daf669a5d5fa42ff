/*
 * Immutable request carrying a list of string ids, with no default.
 */
package com.tordabex.app.data.model

data class ReorderTradingGroupsRequest(
    val ids: List<String>
)
