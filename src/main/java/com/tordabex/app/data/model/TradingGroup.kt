/*
 * Immutable group record: id, name, sort order, optional string timestamps.
 */
package com.tordabex.app.data.model

data class TradingGroup(
    val id: String,
    val name: String,
    val sortOrder: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
