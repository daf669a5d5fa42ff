/*
 * Accounting entry update: entryType, amount and entryDate must be given; the rest default to
 * null.
 */
package com.tordabex.app.data.model

data class UpdateAccountingEntryRequest(
    val categoryId: String? = null,
    val entryType: String,
    val amount: Double,
    val entryDate: String,
    val note: String? = null,
    val contactId: String? = null,
    val recordKind: String? = null,
    val helpLevel: String? = null
)
