/*
 * Holds a sign-in's username and password as one immutable value.
 */
package com.tordabex.app.data.model

data class LoginRequest(
    val username: String,
    val password: String
)
