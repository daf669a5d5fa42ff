/*
 * Bundles every accounting collection into one immutable value. Each list defaults to empty, so a
 * bare instance is a valid empty data set.
 */
package com.tordabex.app.data.model

/**
 * The per-user ledger limit defaults to 5 when no value is supplied.
 */
data class AccountingData(
    val ledgers: List<AccountingLedger> = emptyList(),
    val categories: List<AccountingCategory> = emptyList(),
    val entries: List<AccountingEntry> = emptyList(),
    val templates: List<AccountingEntryTemplate> = emptyList(),
    val contacts: List<AccountingContact> = emptyList(),
    val contactRelationships: List<AccountingContactRelationship> = emptyList(),
    val autoRules: List<AccountingAutoRule> = emptyList(),
    val maxLedgersPerUser: Int = 5
)
