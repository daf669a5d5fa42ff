/*
 * Carries a new contact's ledger and name, with optional note and relationship.
 */
package com.tordabex.app.data.model

data class CreateAccountingContactRequest(
    val ledgerId: String,
    val name: String,
    val note: String? = null,
    val relationshipId: String? = null
)
