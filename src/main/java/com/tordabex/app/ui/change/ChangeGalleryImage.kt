/*
 * Holds three URL strings for one gallery image; only the small one may be null.
 */
package com.tordabex.app.ui.change

internal data class ChangeGalleryImage(
    val smallUrl: String?,
    val previewUrl: String,
    val originalUrl: String,
)
