/*
 * Reports media usage as a total byte count and a file count, both defaulting to zero.
 */
package com.tordabex.app.data.model

data class MediaUsageResponse(
    val totalBytes: Long = 0,
    val fileCount: Long = 0
)
