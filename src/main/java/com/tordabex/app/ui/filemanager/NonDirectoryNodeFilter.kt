/*
 * Predicate true for LocalTreeNode items whose isDirectory flag is false.
 */
package com.tordabex.app.ui.filemanager

import com.tordabex.app.files.LocalTreeNode

internal object NonDirectoryNodeFilter : (LocalTreeNode) -> Boolean {
    override fun invoke(it: LocalTreeNode) = !it.isDirectory
}
