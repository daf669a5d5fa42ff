/*
 * Carries optional contact details, a display name and QR image URL, both nullable.
 */
package com.tordabex.app.data.model

data class AppContactInfo(
    val wecomName: String? = null,
    val wecomQrUrl: String? = null
)
