/*
 * Describes a file library, where fileCount defaults to zero and timestamps stay raw strings.
 */
package com.tordabex.app.data.model

data class FileLibraryDto(
    val id: String,
    val name: String,
    val sourceFileName: String? = null,
    val fileCount: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
