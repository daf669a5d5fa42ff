/*
 * Describes an accounting entry to create; ledger, entry type and amount are required, and every
 * other field defaults to null.
 */
package com.tordabex.app.data.model

data class CreateAccountingEntryRequest(
    val ledgerId: String,
    val categoryId: String? = null,
    val entryType: String,
    val amount: Double,
    val entryDate: String? = null,
    val note: String? = null,
    val contactId: String? = null,
    val recordKind: String? = null,
    val helpLevel: String? = null,
)
