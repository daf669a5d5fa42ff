/*
 * Bundles a contact with the entry type, record kind and category key.
 */
package com.tordabex.app.ui.accounting

data class ContactEntryPreset(
    val contactId: String,
    val contactLabel: String,
    val entryType: String,
    val recordKind: String,
    val typeLabel: String,
    val categorySystemKey: String
)
