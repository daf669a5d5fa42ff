/*
 * Holds an optional name and sort order; either stays null unless passed.
 */
package com.tordabex.app.data.model

data class UpdateCheckinPersonRequest(
    val name: String? = null,
    val sortOrder: Int? = null
)
