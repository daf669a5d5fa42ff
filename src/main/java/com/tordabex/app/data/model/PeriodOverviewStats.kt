/*
 * Holds income, expense and net as non-null values, with net stored rather than computed.
 */
package com.tordabex.app.data.model

data class PeriodOverviewStats(
    val income: Double,
    val expense: Double,
    val net: Double
)
