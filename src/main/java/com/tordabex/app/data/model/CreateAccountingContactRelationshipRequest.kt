/*
 * Holds the ledger ID and name needed to create a contact relationship.
 */
package com.tordabex.app.data.model

data class CreateAccountingContactRelationshipRequest(
    val ledgerId: String,
    val name: String,
)
