/*
 * Carries the same three URL fields as the gallery image, with only the small URL nullable.
 */
package com.tordabex.app.ui.change

internal data class ChangeHeroImage(
    val smallUrl: String?,
    val previewUrl: String,
    val originalUrl: String,
)
