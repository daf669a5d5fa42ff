/*
 * Lists the entries at relativePath in the given library, passing only its id and the dimension to
 * loadCloudEntries.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry
import com.tordabex.app.files.FileLibrary

internal suspend fun FilesViewModel.loadDirectoryEntries(
    library: FileLibrary,
    relativePath: String,
    dimension: FilesBrowseDimension,
): List<FileEntry> {
    return loadCloudEntries(library.id, relativePath, dimension)
}
