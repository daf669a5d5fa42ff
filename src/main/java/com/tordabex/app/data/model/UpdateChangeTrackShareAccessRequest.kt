/*
 * Carries one required flag, closed, for changing a change track's share access.
 */
package com.tordabex.app.data.model

data class UpdateChangeTrackShareAccessRequest(
    val closed: Boolean
)
