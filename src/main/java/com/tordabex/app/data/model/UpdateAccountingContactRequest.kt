/*
 * Partial update for an accounting contact; every field defaults to null.
 */
package com.tordabex.app.data.model

data class UpdateAccountingContactRequest(
    val name: String? = null,
    val note: String? = null,
    val relationshipId: String? = null,
    val sortOrder: Int? = null
)
