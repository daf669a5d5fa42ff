/*
 * Lists the entries of dir in the given library by passing the library's id to loadCloudEntries.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry
import com.tordabex.app.files.FileLibrary

internal suspend fun FilesViewModel.loadDefaultRootEntries(
    library: FileLibrary,
    dir: String,
    dimension: FilesBrowseDimension,
): List<FileEntry> {
    return loadCloudEntries(library.id, dir, dimension)
}
