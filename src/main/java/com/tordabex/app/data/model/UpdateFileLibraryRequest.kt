/*
 * Carries optional name, source file name and file count, each null by default.
 */
package com.tordabex.app.data.model

data class UpdateFileLibraryRequest(
    val name: String? = null,
    val sourceFileName: String? = null,
    val fileCount: Int? = null
)
