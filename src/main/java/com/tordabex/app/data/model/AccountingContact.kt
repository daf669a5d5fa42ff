/*
 * Immutable record of one contact within a ledger; only note and relationshipId may be null.
 */
package com.tordabex.app.data.model

data class AccountingContact(
    val id: String,
    val ledgerId: String,
    val name: String,
    val note: String? = null,
    val relationshipId: String? = null,
    val sortOrder: Int = 0,
    val createdAt: String,
    val updatedAt: String,
)
