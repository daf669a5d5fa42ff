/*
 * Partial update for a contact relationship; omitted fields default to null.
 */
package com.tordabex.app.data.model

data class UpdateAccountingContactRelationshipRequest(
    val name: String? = null,
    val sortOrder: Int? = null
)
