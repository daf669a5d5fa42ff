/*
 * Wraps another entry comparator and breaks its ties by name, ignoring case.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry

private class FilesViewModelThenByNameFirst(
    private val comparator: Comparator<FileEntry>,
) : Comparator<FileEntry> {
    override fun compare(a: FileEntry, b: FileEntry): Int {
        val primary = comparator.compare(a, b)
        // Lowercasing makes "B" and "a" compare as "b" and "a", so "a" comes first.
        return if (primary != 0) primary else compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
