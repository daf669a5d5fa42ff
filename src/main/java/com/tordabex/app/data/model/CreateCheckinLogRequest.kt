/*
 * Request data for a check-in log entry; checkDate may be omitted and then stays null.
 */
package com.tordabex.app.data.model

data class CreateCheckinLogRequest(
    val itemId: String,
    val checkDate: String? = null
)
