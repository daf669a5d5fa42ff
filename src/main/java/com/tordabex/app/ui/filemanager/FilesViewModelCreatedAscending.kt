/*
 * Orders file entries by creation time, oldest first.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry

private class FilesViewModelCreatedAscending : Comparator<FileEntry> {
    override fun compare(a: FileEntry, b: FileEntry): Int {
        // A null createdAt compares below any value, so it sorts first.
        return compareValues(a.createdAt, b.createdAt)
    }
}
