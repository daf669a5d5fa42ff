/*
 * Holds a user's identity, where only id and username are required.
 */
package com.tordabex.app.data.model

data class UserProfile(
    val id: String,
    val username: String,
    val userNo: Long? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null
) {
    /**
     * Trims the nickname first, so a null, empty or blank nickname such as "  " falls back to
     * username.
     */
    fun displayName(): String = nickname?.trim()?.takeIf { it.isNotEmpty() } ?: username
}
