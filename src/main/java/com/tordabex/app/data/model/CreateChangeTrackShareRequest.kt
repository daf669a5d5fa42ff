/*
 * Request data for creating a change-track share; only expireUnit must be supplied.
 */
package com.tordabex.app.data.model

data class CreateChangeTrackShareRequest(
    val itemDefIds: List<String> = emptyList(),
    val expireUnit: String,
    val expireValue: Int? = null
)
