/*
 * Falls back to case-insensitive name order when the wrapped comparator returns zero.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileEntry

private class FilesViewModelThenByNameSecond(
    private val comparator: Comparator<FileEntry>,
) : Comparator<FileEntry> {
    override fun compare(a: FileEntry, b: FileEntry): Int {
        val primary = comparator.compare(a, b)
        // Names that are equal after lowercasing, such as "Doc" and "doc", still compare as 0.
        return if (primary != 0) primary else compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
