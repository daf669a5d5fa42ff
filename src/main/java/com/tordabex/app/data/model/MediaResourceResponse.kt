/*
 * Describes one stored media file: only id is required, and every other field defaults to null or
 * a zero size.
 */
package com.tordabex.app.data.model

/**
 * Temp and formal filenames each have a separate status, and the three URL variants are
 * independent nullable strings.
 */
data class MediaResourceResponse(
    val id: String,
    val userId: String? = null,
    val bucket: String? = null,
    val tempFilename: String? = null,
    val formalFilename: String? = null,
    val fileSize: Long = 0,
    val status: String? = null,
    val tempStatus: String? = null,
    val uploadedAt: String? = null,
    val updatedAt: String? = null,
    val url: String? = null,
    val urlSmall: String? = null,
    val urlPreview: String? = null
)
