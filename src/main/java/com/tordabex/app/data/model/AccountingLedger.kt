/*
 * Immutable value type for a ledger: currency defaults to CNY, and both monthly targets are
 * optional.
 */
package com.tordabex.app.data.model

data class AccountingLedger(
    val id: String,
    val name: String,
    val description: String? = null,
    val currency: String = "CNY",
    val monthIncomeTarget: Double? = null,
    val monthExpenseTarget: Double? = null,
    val sortOrder: Int = 0,
    val createdAt: String,
    val updatedAt: String
)
