/*
 * Function object returning the FileKind value of a String-keyed map entry.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.FileKind

internal object EntryValueSelector : (Map.Entry<String, FileKind>) -> FileKind {
    override fun invoke(it: Map.Entry<String, FileKind>) = it.value
}
