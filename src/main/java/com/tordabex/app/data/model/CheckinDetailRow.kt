/*
 * Holds one item's id, name and its ordered check-in cell statuses.
 */
package com.tordabex.app.data.model

data class CheckinDetailRow(
    val itemId: String,
    val itemName: String,
    val cells: List<CheckinDetailCellStatus>
)
