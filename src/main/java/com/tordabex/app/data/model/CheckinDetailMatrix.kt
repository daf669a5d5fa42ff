/*
 * Pairs a list of date strings with per-item check-in detail rows.
 */
package com.tordabex.app.data.model

data class CheckinDetailMatrix(
    val dates: List<String>,
    val rows: List<CheckinDetailRow>
)
