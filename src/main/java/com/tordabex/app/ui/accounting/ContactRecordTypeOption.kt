/*
 * One selectable record type with label, hint and the entry fields it sets.
 */
package com.tordabex.app.ui.accounting

data class ContactRecordTypeOption(
    val label: String,
    val hint: String,
    val entryType: String,
    val recordKind: String,
    val categorySystemKey: String
)
