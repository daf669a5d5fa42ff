/*
 * Describes one calendar day by its date string, an integer level and whether it lies in range,
 * with isToday defaulting to false.
 */
package com.tordabex.app.data.model

data class CalendarDayCell(
    val date: String,
    val level: Int,
    val inRange: Boolean,
    val isToday: Boolean = false
)
