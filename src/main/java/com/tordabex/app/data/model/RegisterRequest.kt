/*
 * Immutable request holding a username, password and password confirmation.
 */
package com.tordabex.app.data.model

data class RegisterRequest(
    val username: String,
    val password: String,
    val confirmPassword: String
)
