/*
 * Deletes an entry by library id and relative path, first in the catalog, then in the store.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry
import com.tordabex.app.files.FileLibrary

internal suspend fun FilesViewModel.deleteEntryWork(library: FileLibrary, entry: FileEntry) {
    catalog.deleteNode(library.id, entry.relativePath)
    store.deleteManagedEntry(library.id, entry.relativePath)
}
