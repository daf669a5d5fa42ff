/*
 * Immutable record of one category within a ledger.
 */
package com.tordabex.app.data.model

/**
 * Unlike the other optional fields, createdAt and updatedAt have no default and must be supplied.
 */
data class AccountingCategory(
    val id: String,
    val ledgerId: String,
    val name: String,
    val categoryType: String,
    val icon: String? = null,
    val sortOrder: Int = 0,
    val systemKey: String? = null,
    val templateId: String? = null,
    val userDeletable: Boolean = true,
    val userVisible: Boolean = true,
    val userHidden: Boolean = false,
    val createdAt: String,
    val updatedAt: String,
)
