/*
 * Holds a change record's date and values; id defaults to null and values to an empty list.
 */
package com.tordabex.app.data.model

data class CreateChangeRecordRequest(
    val id: String? = null,
    val recordDate: String,
    val values: List<ChangeRecordValueRequest> = emptyList()
)
