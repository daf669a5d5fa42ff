/*
 * Pairs a non-null token string with a UserProfile, and neither field has a default.
 */
package com.tordabex.app.data.model

data class AuthResponse(
    val token: String,
    val user: UserProfile
)
