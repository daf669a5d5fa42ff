/*
 * Holds an optional record date and values, an empty list unless given.
 */
package com.tordabex.app.data.model

data class UpdateChangeRecordRequest(
    val recordDate: String? = null,
    val values: List<ChangeRecordValueRequest> = emptyList()
)
