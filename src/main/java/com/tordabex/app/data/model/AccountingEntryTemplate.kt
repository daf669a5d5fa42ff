/*
 * Immutable value type for a named entry preset tied to one ledger through ledgerId; amount,
 * category, note and icon may be null.
 */
package com.tordabex.app.data.model

data class AccountingEntryTemplate(
    val id: String,
    val ledgerId: String,
    val name: String,
    val entryType: String,
    val amount: Double? = null,
    val categoryId: String? = null,
    val note: String? = null,
    val icon: String? = null,
    val sortOrder: Int = 0,
    val createdAt: String,
    val updatedAt: String
)
