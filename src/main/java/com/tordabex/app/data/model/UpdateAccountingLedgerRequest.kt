/*
 * Holds optional ledger changes; every field, including the goal flag and both month targets,
 * defaults to null.
 */
package com.tordabex.app.data.model

data class UpdateAccountingLedgerRequest(
    val name: String? = null,
    val description: String? = null,
    val currency: String? = null,
    val sortOrder: Int? = null,
    val updateMonthGoals: Boolean? = null,
    val monthIncomeTarget: Double? = null,
    val monthExpenseTarget: Double? = null
)
