/*
 * Carries only the required name for creating a trading group.
 */
package com.tordabex.app.data.model

data class CreateTradingGroupRequest(
    val name: String
)
