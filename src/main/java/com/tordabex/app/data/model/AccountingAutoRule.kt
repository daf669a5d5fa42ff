/*
 * Immutable record of one automatic accounting rule, linked to a ledger by ledgerId.
 */
package com.tordabex.app.data.model

/**
 * Six fields must be passed; the rest default to null, except enabled, which defaults to true.
 */
data class AccountingAutoRule(
    val id: Long,
    val ledgerId: String,
    val name: String,
    val entryType: String,
    val amount: Double,
    val categoryId: String? = null,
    val note: String? = null,
    val contactId: String? = null,
    val scheduleType: String,
    val weekday: Int? = null,
    val monthDay: Int? = null,
    val enabled: Boolean = true,
    val startDate: String? = null,
    val endDate: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
