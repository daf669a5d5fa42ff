/*
 * Describes one file or directory node by name and relative path, defaulting to a zero-byte
 * non-directory of kind OTHER.
 */
package com.tordabex.app.data.model

data class BatchFileNodeItem(
    val name: String,
    val relativePath: String,
    val directory: Boolean = false,
    val sizeBytes: Long = 0L,
    val kind: String = "OTHER"
)
