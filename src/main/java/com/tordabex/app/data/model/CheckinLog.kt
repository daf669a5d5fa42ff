/*
 * Records check-ins for one item on one date; the count defaults to one.
 */
package com.tordabex.app.data.model

data class CheckinLog(
    val id: String,
    val itemId: String,
    val checkDate: String,
    val count: Int = 1,
    val createdAt: String,
    val updatedAt: String
)
