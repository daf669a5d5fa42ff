/*
 * Loads a library's top-level directory entries through the view model's cloud loader.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry
import com.tordabex.app.files.FileLibrary

/** 打开某个库时加载的根目录条目 */
private class FilesViewModelOpenLibraryEntries(
    private val model: FilesViewModel,
    private val lib: FileLibrary,
) {
    /**
     * An empty parent path asks for the library root, browsed as a directory tree.
     */
    suspend fun load(): List<FileEntry> =
        model.loadCloudEntries(lib.id, "", FilesBrowseDimension.DIRECTORY)
}
