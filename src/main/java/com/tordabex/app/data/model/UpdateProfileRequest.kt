/*
 * Carries an optional nickname and avatarTempKey; either left out at construction stays null.
 */
package com.tordabex.app.data.model

data class UpdateProfileRequest(
    val nickname: String? = null,
    val avatarTempKey: String? = null
)
