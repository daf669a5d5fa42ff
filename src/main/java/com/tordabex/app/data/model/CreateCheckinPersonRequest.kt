/*
 * Request data for creating a check-in person, carrying only a name.
 */
package com.tordabex.app.data.model

data class CreateCheckinPersonRequest(
    val name: String
)
