/*
 * Pairs an item definition id with an optional numeric value.
 */
package com.tordabex.app.data.model

data class ChangeTrendPointValueDto(
    val itemDefId: String,
    val numberValue: Double? = null
)
