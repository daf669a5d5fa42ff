/*
 * Persists the signed-in session in a private SharedPreferences file. saveSession writes the token
 * and all profile fields, updateProfile rewrites only the profile fields, and clear removes every
 * key. Writes use apply, so they reach disk asynchronously. The token, nickname and avatar getters
 * trim their values and treat blank as null, so the empty strings stored for a missing nickname or
 * avatar read back as null.
 */
package com.tordabex.app.data

import android.content.Context
import com.tordabex.app.data.model.UserProfile

class AuthStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)?.trim()?.takeIf { it.isNotEmpty() }
    fun getUserId(): String? = prefs.getString(KEY_USER_ID, null)
    fun getUsername(): String? = prefs.getString(KEY_USERNAME, null)
    fun getNickname(): String? = prefs.getString(KEY_NICKNAME, null)?.trim()?.takeIf { it.isNotEmpty() }

    fun getAvatarUrl(): String? = prefs.getString(KEY_AVATAR, null)?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Falls back to the username when the nickname is missing or blank; if neither is stored, it
     * returns an empty string.
     */
    fun displayName(): String = getNickname() ?: getUsername().orEmpty()

    val isLoggedIn: Boolean
        get() = !getToken().isNullOrBlank()

    fun saveSession(token: String, userId: String, username: String) {
        saveSession(token, UserProfile(userId, username))
    }

    fun saveSession(token: String, user: UserProfile) {
        prefs.edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_USER_ID, user.id)
            .putString(KEY_USERNAME, user.username)
            .putString(KEY_NICKNAME, user.nickname.orEmpty())
            .putString(KEY_AVATAR, user.avatarUrl.orEmpty())
            .apply()
    }

    /**
     * The token key is not touched, so isLoggedIn keeps its value after a profile refresh.
     */
    fun updateProfile(user: UserProfile) {
        prefs.edit()
            .putString(KEY_USER_ID, user.id)
            .putString(KEY_USERNAME, user.username)
            .putString(KEY_NICKNAME, user.nickname.orEmpty())
            .putString(KEY_AVATAR, user.avatarUrl.orEmpty())
            .apply()
    }

    fun clear() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_USERNAME)
            .remove(KEY_NICKNAME)
            .remove(KEY_AVATAR)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "assistant_auth"
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_USER_ID = "auth_user_id"
        private const val KEY_USERNAME = "auth_username"
        private const val KEY_NICKNAME = "auth_nickname"
        private const val KEY_AVATAR = "auth_avatar_url"
    }
}
