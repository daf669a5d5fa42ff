/*
 * Describes one file or folder in a library, linked to its parent through parentId.
 */
package com.tordabex.app.data.model

/**
 * The directory flag marks folders, sizeBytes defaults to zero, and kind defaults to OTHER.
 */
data class FileNodeDto(
    val id: String,
    val libraryId: String,
    val parentId: String? = null,
    val name: String,
    val relativePath: String,
    val directory: Boolean = false,
    val sizeBytes: Long = 0L,
    val kind: String = "OTHER",
    val createdAt: String? = null,
    val updatedAt: String? = null
)
