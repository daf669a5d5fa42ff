/*
 * Pairs a media id with a URL that may be absent.
 */
package com.tordabex.app.data.media

data class UploadedMedia(
    val mediaId: String,
    val url: String?,
)
