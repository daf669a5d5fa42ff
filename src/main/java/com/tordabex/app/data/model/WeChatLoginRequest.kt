/*
 * Wraps one required code string, with no default, unlike the update models.
 */
package com.tordabex.app.data.model

data class WeChatLoginRequest(
    val code: String
)
