/*
 * Holds an API error body whose message may be absent and then stays null.
 */
package com.tordabex.app.data.model

data class ApiErrorResponse(
    val message: String? = null
)
