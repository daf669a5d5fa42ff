/*
 * Holds a single optional name, which defaults to null.
 */
package com.tordabex.app.data.model

data class UpdateTradingGroupRequest(
    val name: String? = null
)
