/*
 * Orders file entries by creation time, newest first.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry

private class FilesViewModelCreatedDescending : Comparator<FileEntry> {
    override fun compare(a: FileEntry, b: FileEntry): Int {
        // Swapping the arguments reverses the order, so a null createdAt sorts last.
        return compareValues(b.createdAt, a.createdAt)
    }
}
