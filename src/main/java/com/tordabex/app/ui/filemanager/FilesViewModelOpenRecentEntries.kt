/*
 * Loads the directory entries under a saved parent path of a library through the view model's
 * cloud loader.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry
import com.tordabex.app.files.FileLibrary

/** 打开最近访问的目录时，按父级路径加载的条目 */
private class FilesViewModelOpenRecentEntries(
    private val model: FilesViewModel,
    private val lib: FileLibrary,
    private val parent: String,
) {
    /**
     * Parent is passed through unchanged, and the browse dimension is always DIRECTORY.
     */
    suspend fun load(): List<FileEntry> =
        model.loadCloudEntries(lib.id, parent, FilesBrowseDimension.DIRECTORY)
}
