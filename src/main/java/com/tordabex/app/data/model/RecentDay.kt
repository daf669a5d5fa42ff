/*
 * Holds a date kept as text, with two independent boolean flags.
 */
package com.tordabex.app.data.model

data class RecentDay(val date: String, val scheduled: Boolean, val checked: Boolean)
