/*
 * Holds one trend point's display strings, numeric value and day-based sort key.
 */
package com.tordabex.app.ui.change

/**
 * Omitting sortEpochDay gives zero.
 */
data class ChangeTrendPoint(
    val label: String,
    val dateShort: String,
    val valueLabel: String,
    val value: Double,
    val sortEpochDay: Long = 0L,
)
