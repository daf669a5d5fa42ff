/*
 * Describes a named contact relationship, optionally tied to a ledger, ordered by sortOrder, which
 * defaults to zero.
 */
package com.tordabex.app.data.model

data class AccountingContactRelationship(
    val id: String,
    val ledgerId: String? = null,
    val name: String,
    val sortOrder: Int = 0,
    val createdAt: String,
    val updatedAt: String
)
