/*
 * Holds receivable, payable and net debt totals, and net is stored as given, not computed.
 */
package com.tordabex.app.data.model

data class DebtOverviewStats(
    val receivable: Double,
    val payable: Double,
    val net: Double
)
