/*
 * Carries the fields for creating a file library, where only name is required and the rest default
 * to null.
 */
package com.tordabex.app.data.model

data class CreateFileLibraryRequest(
    val id: String? = null,
    val name: String,
    val sourceFileName: String? = null,
    val fileCount: Int? = null
)
