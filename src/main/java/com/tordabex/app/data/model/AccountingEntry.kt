/*
 * Represents one entry in a ledger, with its type and dates kept as plain strings. The links to a
 * category, contact and auto rule default to null, while status defaults to "confirmed".
 */
package com.tordabex.app.data.model

data class AccountingEntry(
    val id: String,
    val ledgerId: String,
    val categoryId: String? = null,
    val entryType: String,
    val amount: Double,
    val entryDate: String,
    val note: String? = null,
    val contactId: String? = null,
    val recordKind: String? = null,
    val helpLevel: String? = null,
    val status: String? = "confirmed",
    val autoRuleId: Long? = null,
    val createdAt: String,
    val updatedAt: String
)
