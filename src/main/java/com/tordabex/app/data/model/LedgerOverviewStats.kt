/*
 * Groups one ledger's figures: total balance, this month's income, expense and net, and an entry
 * count.
 */
package com.tordabex.app.data.model

data class LedgerOverviewStats(
    val ledgerId: String,
    val totalBalance: Double,
    val monthIncome: Double,
    val monthExpense: Double,
    val monthNet: Double,
    val entryCount: Int
)
