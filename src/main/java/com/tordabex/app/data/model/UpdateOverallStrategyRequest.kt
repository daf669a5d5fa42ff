/*
 * Wraps a single optional overallStrategy string that stays null unless the caller passes it.
 */
package com.tordabex.app.data.model

data class UpdateOverallStrategyRequest(
    val overallStrategy: String? = null
)
