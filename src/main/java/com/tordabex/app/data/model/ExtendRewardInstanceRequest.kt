/*
 * Carries a day count for an extension, with no range check applied here.
 */
package com.tordabex.app.data.model

data class ExtendRewardInstanceRequest(
    val days: Int
)
